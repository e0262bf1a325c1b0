package com.obvefen.app.run;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.VendorServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the stand-in vendor server on 127.0.0.1 before any test (or the start) creates the application, and
 * points the app at it through BuildConfig's setting (system property obvefen.server.url). Its data folder is
 * named by the property obvefen.server.data.
 */
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("obvefen.server.url") != null) {
            return;
        }
        File data = Files.createTempDirectory("vendor-data").toFile();
        int port = new VendorServer(data).start(0);
        System.setProperty("obvefen.server.data", data.getPath());
        System.setProperty("obvefen.server.url", "http://127.0.0.1:" + port);
    }
}
