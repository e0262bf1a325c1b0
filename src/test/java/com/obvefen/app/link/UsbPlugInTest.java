/*
 * Checks that a VCI attached while the app is running is opened only after the user grants USB
 * permission. The link starts with no device, so the status is UsbNoConn. The test then adds an
 * unpermitted device to the shadow USB manager and starts IndexActivity with the attach intent. It
 * checks that the app created a permission broadcast and stayed unconnected. It then grants the
 * device, sends the answer through the app's own PendingIntent, and expects UsbConn and the serial
 * read back over the link.
 */
package com.obvefen.app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.activity.IndexActivity;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.gui.ConnDevices;
import com.obvefen.stub.vci.StandInVci;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A VCI plugged in while the app runs (alone in its class: UsbCom registers its receiver once, with the first
 * application of the process).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPlugInTest {

    @Test
    public void vciPluggedInWhileRunningIsOpenedOnceTheUserAllowsIt() {
        Host.freshDevice();
        Host.grantPermissions();
        // The link is started before any device exists, so the first status check sees UsbNoConn.
        Link.start();
        ConnDevices conn = ConnDevices.instance(Host.app());
        assertEquals(DeviceStatus.UsbNoConn, conn.getDeviceStatus());

        StandInVci vci = new StandInVci();
        vci.setSerial("000000850007");
        UsbDevice dev = vci.plugInUsb(LinyingConfig.vid, LinyingConfig.pid);
        UsbManager usb = (UsbManager) Host.app().getSystemService(Context.USB_SERVICE);
        // false lists the device without permission, so the app has to ask for it instead of
        // opening it at once.
        shadowOf(usb).addOrUpdateUsbDevice(dev, false);
        // The system starts the activity that filters USB_DEVICE_ATTACHED; UsbCom then asks for the device.
        Robolectric.buildActivity(IndexActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dev)).setup();
        Host.idle();
        // With FLAG_NO_CREATE, getBroadcast returns only an existing matching PendingIntent (same
        // action, request code 0) and otherwise null, so a non-null result proves the app made the
        // request.
        PendingIntent asked = PendingIntent.getBroadcast(Host.app(), 0,
                new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("permission asked", asked);
        // Asking alone must not connect; the status changes only after the answer.
        assertEquals(DeviceStatus.UsbNoConn, conn.getDeviceStatus());

        // The user allows it: the system grants and sends the answer.
        shadowOf(usb).addOrUpdateUsbDevice(dev, true);
        try {
            // The intent carries the device and EXTRA_PERMISSION_GRANTED true, which are the
            // extras the system's answer holds.
            asked.send(Host.app(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, dev)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        } catch (PendingIntent.CanceledException e) {
            // CanceledException means the request was cancelled before the answer; the test turns
            // it into a failure instead of passing silently.
            throw new AssertionError(e);
        }
        Host.idle();
        assertEquals(DeviceStatus.UsbConn, conn.getDeviceStatus());
        String[] serial = new String[1];
        // setVersion is run on the link's IO queue, and its second element must equal the serial
        // given to the VCI; a one-slot array lets the lambda hand the value back.
        Link.onIoQueue(() -> serial[0] = conn.setVersion()[1]);
        assertEquals("000000850007", serial[0]);
    }
}
