/*
 * send ignores its argument and always returns a new empty byte array.
 */
package com.obvefen.app.activity.Down;

public class TcpIpConnector extends Connector{
    @Override
    public byte[] send(byte[] sendText) {
        return new byte[0];
    }
}
