package com.obvefen.app.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: boots a Robolectric sandbox (through JUnit) and launches the launcher activity as the host would.
 * Run: mvn -q -B test-compile exec:exec@run-app
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        ServerListener.start();
        Result r = new JUnitCore().run(Request.method(LaunchApp.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            f.getException().printStackTrace();
        }
        System.out.println(r.wasSuccessful() ? "APP RAN OK" : "APP FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
