/*
 * An abstract connector that turns request bytes into reply bytes. produce ignores its Context and
 * always returns a TcpIpConnector, and getDownMachine returns a new DownProxy on every call.
 */
package com.obvefen.app.activity.Down;

import android.content.Context;

public abstract class Connector {


    public static Connector produce(Context context) {
        return  new TcpIpConnector();
    }

    public DownProxy getDownMachine() {
        return new DownProxy();
    }

    public abstract byte[] send(byte[] sendText);

}
