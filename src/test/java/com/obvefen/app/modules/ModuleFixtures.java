package com.obvefen.app.modules;

import android.os.Environment;

import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.entity.ActiveObject;

import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Module data for the tests and the start: module folders on the device, module archives and logos in the
 * stand-in server's data folder (layout in stubs/server/src/stubserver/VendorServer.java), and the demo data
 * of stubs/server/data.
 */
public final class ModuleFixtures {
    private static final Charset MENU_CHARSET = Charset.forName(LinyingConfig.FILE_ECODING);

    private ModuleFixtures() {}

    /**
     * The device's storage as the app sees it: LinyingConfig's folders are fixed at class load, while
     * Robolectric gives each test a new external storage; this puts the two back together, as on a device.
     */
    public static void sameStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(LinyingConfig.STORAGE));
    }

    /** A fresh device that keeps a VCI serial (no activation record), and a server without these folders. */
    public static void freshDevice(String serial, String... serverFolders) {
        Host.freshDevice();
        Host.grantPermissions();
        sameStorage();
        for (String f : serverFolders) {
            deleteTree(new File(Host.serverData(), f));
        }
        SharedPreferencesHelper.setSpp(new SharedPreferencesHelper(Host.app(), "obvefen"));
        ActiveObject.getInstance().setVci(serial);
    }

    /** Runs the main looper until done holds (background threads post their results there), at most 10 s. */
    public static void await(String what, BooleanSupplier done) {
        Host.await(what, 10000, done);
    }

    /** The local module folder obvefen/Diagnosis/category/module. */
    public static File localModule(String category, String module) {
        return new File(Environment.getExternalStorageDirectory(), "obvefen/Diagnosis/" + category + "/" + module);
    }

    /** An installed module: its logo car.png and, per version, version/menu.txt. */
    public static File installModule(String category, String module, String menu, String... versions) throws IOException {
        File dir = localModule(category, module);
        dir.mkdirs();
        Files.write(new File(dir, "car.png").toPath(), png(module.hashCode()));
        for (String v : versions) {
            File vdir = new File(dir, v);
            vdir.mkdirs();
            Files.write(new File(vdir, LinyingConfig.MENU_FILE_NAME).toPath(), menu.getBytes(MENU_CHARSET));
        }
        return dir;
    }

    /**
     * A module version on the server: NewDiagnosis/category/module/module_version.zip holding
     * version/menu.txt, the release notes beside it, and the logo Diagnosis/category/module/car.png.
     */
    public static File serverModule(File data, String category, String module, String version, String menu) throws IOException {
        File src = Files.createTempDirectory("module").toFile();
        File vdir = new File(src, version);
        vdir.mkdirs();
        Files.write(new File(vdir, LinyingConfig.MENU_FILE_NAME).toPath(), menu.getBytes(MENU_CHARSET));
        File dir = new File(data, "NewDiagnosis/" + category + "/" + module);
        dir.mkdirs();
        File archive = new File(dir, module + "_" + version + ".zip");
        zip(src, archive);
        deleteTree(src);
        Files.write(new File(dir, module + "_" + version + ".txt").toPath(), ("notes " + version).getBytes(StandardCharsets.UTF_8));
        serverLogo(data, category, module);
        return archive;
    }

    public static File serverLogo(File data, String category, String module) throws IOException {
        File logo = new File(data, "Diagnosis/" + category + "/" + module + "/car.png");
        if (!logo.isFile()) {
            logo.getParentFile().mkdirs();
            Files.write(logo.toPath(), png(module.hashCode()));
        }
        return logo;
    }

    /** A small one-colour PNG. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Packs the contents of folder (paths relative to it) into a zip archive. */
    public static void zip(File folder, File archive) throws IOException {
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            add(out, folder, "");
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] kids = dir.listFiles();
        java.util.Arrays.sort(kids);
        for (File f : kids) {
            if (f.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    /**
     * Puts the demo data (stubs/server/data) into the server's data folder: plain files are copied,
     * a folder named *.zip is packed into that archive (its menu.txt files turned from UTF-8 into the
     * app's menu charset), and every module under NewDiagnosis gets a logo under Diagnosis.
     */
    public static void installDemoData(File demo, File data) throws IOException {
        copy(demo, data);
        File modules = new File(data, "NewDiagnosis");
        File[] categories = modules.listFiles();
        if (categories == null) return;
        for (File category : categories) {
            File[] mods = category.listFiles();
            if (mods == null) continue;
            for (File module : mods) {
                if (module.isDirectory()) serverLogo(data, category.getName(), module.getName());
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory() && from.getName().endsWith(".zip")) {
            File tmp = Files.createTempDirectory("demo").toFile();
            copyMenus(from, tmp);
            zip(tmp, to);
            deleteTree(tmp);
        } else if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void copyMenus(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) copyMenus(f, new File(to, f.getName()));
        } else if (from.getName().equals(LinyingConfig.MENU_FILE_NAME)) {
            String text = new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8);
            Files.write(to.toPath(), text.getBytes(MENU_CHARSET));
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    public static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) deleteTree(k);
        }
        f.delete();
    }
}
