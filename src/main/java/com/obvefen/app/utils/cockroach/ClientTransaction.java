package com.obvefen.app.utils.cockroach;

import android.os.IBinder;

/**
 * getActivityToken always returns null, so every caller must cope with having no token.
 */
public class ClientTransaction {
    public IBinder getActivityToken() {
        // Stub: no activity token is available here
        return null;
    }
}
