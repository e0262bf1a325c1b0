/*
 * Appends timestamped debug lines to three log files, vci.txt, net.txt and dag.txt, under the
 * Record/log folder of LinyingConfig.BASE_PATH. The static initializer creates the files and opens
 * one stream for each when the class is first used. Those stream constructors do not append, so
 * each process start empties the files. Every public method does nothing unless isDebug is true,
 * and skips the file write when its stream is null, which happens if opening failed. Write errors
 * are caught and dropped, so logging never passes an IOException to the caller.
 */
package com.obvefen.app.utils;

import android.util.Log;

import com.obvefen.app.LinyingConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    /**
     * Off by default. Callers must set it to true before any log method writes to a file or prints
     * to logcat.
     */
    public static boolean isDebug = false;
    static FileOutputStream vciops;
    static FileOutputStream netops;
    static FileOutputStream diagps;
    /**
     * Shared by all log methods. The pattern gives month, day, hours, minutes, seconds and
     * milliseconds, but no year.
     */
    static SimpleDateFormat sdf;

    static {
        File vciFile = null;
        File netFile = null;
        File diagFile = null;
        File logDir = null;
        try {
            vciFile = new File(LinyingConfig.BASE_PATH + "Record" + File.separator + "log" + File.separator + "vci.txt");
            netFile = new File(LinyingConfig.BASE_PATH + "Record" + File.separator + "log" + File.separator + "net.txt");
            diagFile = new File(LinyingConfig.BASE_PATH + "Record" + File.separator + "log" + File.separator + "dag.txt");
            logDir = new File(LinyingConfig.BASE_PATH + "Record" + File.separator + "log");
            if (logDir.exists()) {
                logDir.mkdirs();
            }
            // Each missing file first gets its parent folders and an empty file, because
            // FileOutputStream can create a file but not the folders above it.
            if (!vciFile.exists()) {
                vciFile.getParentFile().mkdirs();
                vciFile.createNewFile();
            }
            if (!netFile.exists()) {
                netFile.getParentFile().mkdirs();
                netFile.createNewFile();
            }
            if (!diagFile.exists()) {
                diagFile.getParentFile().mkdirs();
                diagFile.createNewFile();
            }
            // If any step above throws, the streams not yet opened stay null, and the matching log
            // methods skip their file writes.
            vciops = new FileOutputStream(vciFile);
            netops = new FileOutputStream(netFile);
            diagps = new FileOutputStream(diagFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("MM-dd-HH:mm:ss:SSS");
    }

    public static void logDiag(String msg) {
        if (isDebug) {
            if (diagps != null) {
                try {
                    // Also echoes the message to logcat, unlike logVci.
                    Log.v("logDiag", msg);
                    diagps.write((sdf.format(new Date()) + " " + msg + "\n").getBytes());
                    diagps.flush();
                } catch (IOException e) {

                }
            }
        }
    }

    public static void logNet(String msg) {
        if (isDebug) {
            if (netops != null) {
                try {
                    Log.v("logNet", msg);
                    netops.write((sdf.format(new Date()) + " " + msg + "\n").getBytes());
                    netops.flush();
                } catch (IOException e) {

                }
            }
        }
    }

    public static void logVci(String msg) {
        if (isDebug) {
            if (vciops != null) {
                try {
                    // Writes one complete line to vci.txt only, with nothing sent to logcat.
                    String logs = sdf.format(new Date()) + " " + msg + "\n";
                    vciops.write(logs.getBytes());
                    vciops.flush();
                } catch (IOException e) {
                }

            }
        }


    }

    public static void logVcin(String title, String msg) {
        if (isDebug) {
            if (vciops != null) {
                try {
                    // split the hex string into space-separated byte pairs
                    String hexmsg = "";
                    // Each pair of characters gets a trailing space, and an odd last character is
                    // kept on its own. For example, "0A1B2" becomes "0A 1B 2". An empty msg leaves
                    // hexmsg empty.
                    for (int i = 0; i < msg.length(); ) {
                        if (msg.length() - i < 2) {
                            hexmsg += msg.substring(i);
                            break;
                        } else {
                            hexmsg += msg.substring(i, i + 2) + " ";
                            i = i + 2;
                        }
                    }
                    // title is joined to the hex text with no separator, so callers supply their
                    // own spacing.
                    String logs = sdf.format(new Date()) + " " + title + hexmsg + "\n";
                    vciops.write(logs.getBytes());
                    vciops.flush();
                } catch (IOException e) {

                }
            }
        }

    }

    public static void nlogVcin(String title, String msg) {
        if (isDebug) {
            if (vciops != null) {
                try {
                    String hexmsg = "";
                    for (int i = 0; i < msg.length(); ) {
                        if (msg.length() - i < 2) {
                            hexmsg += msg.substring(i);
                            break;
                        } else {
                            hexmsg += msg.substring(i, i + 2) + " ";
                            i = i + 2;
                        }
                    }
                    // Uses the same pair splitting as logVcin, but the leading newline puts a
                    // blank line before the entry.
                    String logs = "\n" + sdf.format(new Date()) + " " + title + hexmsg + "\n";
                    vciops.write(logs.getBytes());
                    vciops.flush();
                } catch (IOException e) {

                }
            }
        }

    }

    /**
     * Starts a vci.txt entry without a newline. logVciContinue appends raw text to it and
     * logVciEnd closes it, so a line built with these three comes out whole only when they are
     * called in that order.
     */
    public static void logVciStart(String msg) {
        if (isDebug) {
            Log.v("logVci", msg);
            if (vciops != null) {
                try {
                    vciops.write((sdf.format(new Date()) + " " + msg).getBytes());
                    vciops.flush();
                } catch (IOException e) {

                }
            }
        }

    }

    public static void logVciContinue(String msg) {
        if (isDebug) {
            Log.v("logVci", msg);
            if (vciops != null) {
                try {
                    vciops.write(msg.getBytes());
                    vciops.flush();
                } catch (IOException e) {

                }
            }
        }

    }

    public static void logVciEnd(String msg) {
        if (isDebug) {
            Log.v("logVci", msg);
            if (vciops != null) {
                try {
                    // Adds its own timestamp before msg, so a completed entry carries two stamps:
                    // one at its start and one before the closing text.
                    vciops.write((sdf.format(new Date()) + " " + msg + "\n").getBytes());
                    vciops.flush();
                } catch (IOException e) {

                }
            }
        }

    }

}
