/*
 * Stand-in for Fetch v1's FetchListener (com.tonyodev.fetch): the download-progress callback,
 * called on the main thread.
 */
package com.tonyodev.fetch.listener;

public interface FetchListener {

    /**
     * @param status   Fetch.STATUS_* (900 queued .. 905 removed)
     * @param progress 0-100
     * @param error    a negative Fetch.ERROR_* code, or -1 when there is none
     */
    void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error);
}
