/*
 * openHome returns null on every call, and the class has no state.
 */
package com.obvefen.app.activity.Down;

public class DownProxy {
    public byte[] openHome() {
        return null;
    }


}
