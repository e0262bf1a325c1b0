/*
 * Stand-in for Fetch v1's Request (com.tonyodev.fetch): what to download (url) and where to save
 * it (filePath).
 */
package com.tonyodev.fetch.request;

/**
 * Carries only a url and file path, without the headers library requests can take.
 */
public final class Request {
    private final String url;
    private final String filePath;

    public Request(String url, String filePath) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Url cannot be null or empty");
        }
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("File path cannot be null or empty");
        }
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "Request{url=" + url + ", filePath=" + filePath + "}";
    }
}
