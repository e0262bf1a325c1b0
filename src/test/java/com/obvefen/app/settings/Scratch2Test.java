package com.obvefen.app.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Scratch2Test {
    @Test
    public void decode() throws Exception {
        Host.freshDevice();
        File captures = new File(LinyingConfig.PHOTOPATH);
        captures.mkdirs();
        File f = new File(captures, "a.png");
        Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            System.out.println("SCR compress " + b.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inSampleSize = 4;
        for (int i = 0; i < 4; i++) {
            Bitmap[] r = new Bitmap[1];
            Thread t = new Thread(() -> r[0] = BitmapFactory.decodeFile(f.getAbsolutePath(), o));
            t.start();
            t.join();
            System.out.println("SCR thread decode " + (r[0] == null ? null : r[0].getWidth() + "x" + r[0].getHeight()));
        }
    }
}
