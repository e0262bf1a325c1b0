package com.obvefen.app.Interface;

/**
 * Told when a dialog has been closed.
 */
public interface DiaDismissInfo {
    void onDismiss();
}
