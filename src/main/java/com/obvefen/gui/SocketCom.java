/*
 * Offers the BluetoothCom interface over a TCP socket instead of a Bluetooth link. connectAddr
 * opens the socket on a background thread and reports the connection through deviceCallback. It
 * then copies every byte read into receiveQueue until the stream ends or fails. recvData drains
 * that queue, sendData writes through getOps to the socket's output stream, and purge and close
 * discard the queued data and the connection.
 */
package com.obvefen.gui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.input.NullInputStream;
import org.apache.commons.io.output.NullOutputStream;

public class SocketCom extends BluetoothCom {
    /**
     * Null until the connect thread has created the socket, so isConnected, getOps and close all
     * check it first.
     */
    Socket socket;
    ByteArrayOutputStream bops=new ByteArrayOutputStream();
    /**
     * Holds one boxed Byte per received byte; filled only by the connect thread, drained by
     * recvData and purge.
     */
    ConcurrentLinkedQueue receiveQueue = new ConcurrentLinkedQueue();

    public SocketCom(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isConnected() {
        if ((socket != null) && socket.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void breakOffConnect() {
        Log.v("BluetoothCom", "breakOffConnect ");
        super.breakOffConnect();
    }

    @Override
    public boolean isPairedDevice(String s) {
        Log.v("BluetoothCom", "isPairedDevice ");
        return true;
    }

    @Override
    public BluetoothDevice getPairedDevice(String address) {
        Log.v("BluetoothCom", "getPairedDevice ");
        BluetoothDevice device = super.getPairedDevice(address);
        try {
            if (device == null) {
                device = BluetoothDevice.class.newInstance();
            }
            Field f = BluetoothDevice.class.getDeclaredField("mAddress");
            f.setAccessible(true);
            f.set(device, "23145");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return device;
    }

    @Override
    public void connectAddr(String s) {
        Log.v("BluetoothCom", "connectAddr ");
        new Thread() {
            public void run() {
                try {
                    socket = new Socket("192.168.0.101", 23145);
                    new Thread() {
                        public void run() {
                            // Runs on its own thread so the callback cannot hold up the read loop
                            // that starts below.
                            deviceCallback.onDeviceConnected(null);
                        }
                    }.start();
                    InputStream ips = socket.getInputStream();
                    byte buff[] = new byte[1024];
                    int rl = 0;
                    rl = ips.read(buff);
                    // read returns -1 at end of stream, which ends the loop and reports a
                    // disconnect. A read error or a socket closed by close() lands in the catch
                    // and reports it there instead.
                    while (rl > 0) {
                        Log.v("BluetoothCom", "socke read " + rl + " " + HexDump.toHexString(buff, 0, rl));
                        // The whole batch is queued under the lock, so recvData never sees half of
                        // one read.
                        synchronized (receiveQueue) {
                            for (int i = 0; i < rl; i++) {
                                receiveQueue.offer(buff[i]);
                            }
                        }
                        rl = ips.read(buff);
                    }
                    deviceCallback.onDeviceDisconnected(null, null);
                } catch (IOException e) {
                    deviceCallback.onDeviceDisconnected(null, null);
                    Log.v("BluetoothCom", "connectAddr ", e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected InputStream getIps() throws IOException {
        Log.v("BluetoothCom", "getIps2 ", new Throwable());
        if (socket == null)
            return new NullInputStream(1);
        return null;
    }

    @Override
    protected OutputStream getOps() throws IOException {
        OutputStream ops = null;
        if (socket == null) {
            ops = new NullOutputStream();
        } else {
            ops = socket.getOutputStream();
        }
        return ops;
    }


    @Override
    public byte[] recvData(int len) {
        try {
            synchronized (receiveQueue) {
                if (receiveQueue.isEmpty()) {
                    receiveQueue.wait(200);
                }
                byte b[] = new byte[receiveQueue.size()];
                int retlen = receiveQueue.size();
                if (len <= receiveQueue.size()) {
                    retlen = len;
                }
                for (int i = 0; i < retlen; i++) {
                    b[i] = (byte)receiveQueue.poll();
                }
                Log.v("BluetoothCom", "recvData1 "+len+" " + retlen + " " + HexDump.toHexString(b,0,retlen));
                return Arrays.copyOfRange(b, 0, retlen);
            }
        } catch (Exception e) {
            Log.v("BluetoothCom", "recvData2 "+len+" ", e);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int sendData(byte[] dat, int len) {
        if (!isConnected())
            return 0;

        try {
            this.getOps().write(dat, 0, len);
            Log.v("BluetoothCom", "sendData " + len + " " + HexDump.toHexString(dat, 0, len));
            return len;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("BluetoothCom", "sendData ", e);
        }
        return 0;
    }

    @Override
    public void close() {
        if(socket!=null) {
            try {
                deviceCallback.onDeviceDisconnected(null,null);
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 清空缓冲区
     */
    @Override
    public int purge() {
        // The size is read before the clear, so the return value counts the bytes queued at that
        // moment.
        int len=receiveQueue.size();
        Log.v("BluetoothCom", "purge "+len);
        receiveQueue.clear();
        return len;
    }

}
