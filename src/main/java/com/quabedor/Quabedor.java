/*
 * A MIDlet entry point that builds an AppCore in its constructor and copies the name, version,
 * vendor and extra strings it reports. The MIDlet lifecycle calls are forwarded to that core.
 * Static helpers give the rest of the program the single instance, those strings, and images or
 * streams read from packed resource files. Resources are read group by group into a shared cache,
 * and each cached entry is handed out once.
 */
package com.quabedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppCore;

public class Quabedor extends MIDlet {

    /**
     * Set in the constructor; every static helper that reads it depends on the MIDlet having been
     * constructed first.
     */
    private static Quabedor midletInstance;
    private AppCore appCore;

    public static String getAppProperty() {
        return midletInstance.getAppProperty("");
    }

    public static MIDlet getMidlet() {
        return midletInstance;
    }

    public static String getVersion() {
        return version;
    }

    public static String getVendor() {
        return vendor;
    }

    public static String getName() {
        return name;
    }

    /**
     * Destroys the app unconditionally, then tells the platform it has ended; does nothing when no
     * instance exists.
     */
    public static void exit() {
        try {
            if (midletInstance != null) {
                midletInstance.destroyApp(true);
                midletInstance.notifyDestroyed();

            }
        } catch (MIDletStateChangeException e) {
        }

    }

    public  Quabedor() {
        midletInstance=this;
        appCore=new AppCore(this);
        // The info array supplies name at index 0, version at 1, vendor at 2 and extra at 5, and
        // is passed whole to createScreen.
        String[] info = this.appCore.readInfo();
        name = info[0];
        version = info[1];
        vendor = info[2];
        extra = info[5];
        this.appCore.createScreen(info);
    }

    public static void shutdown() {
        if (midletInstance.appCore != null) {
            midletInstance.appCore.shutdown();
        }
    }
    /**
     * The first call starts the core; later calls, which come after a pause, only clear the paused
     * state.
     */
    public void startApp() {
        if (this.appCore == null) {
            return;
        }
        if (!this.appCore.isStarted()) {
            this.appCore.start();
        } else {
            this.appCore.setPaused(false);
        }
    }

    public void pauseApp() {
        if (this.appCore != null) {
            this.appCore.setPaused(true);
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (this.appCore == null) {
            return;
        }
        this.appCore.destroy();
    }

    public static boolean hasNoExtra(){
        return extra.equals("");
    }

    public static Image loadImage(final String path) throws IOException {
        byte[] data = loadResource(path);
        // A null result means the name is not in the packed index, so the image is loaded directly
        // from the path instead.
        return (data != null ? Image.createImage(data, 0, data.length) : Image.createImage(path));
    }

    public static InputStream openStream(String s) {
        byte[] data;
        try {
            data = Quabedor.loadResource(s);
        } catch (IOException e) {
            data = null;
        }
        return (data != null ? new ByteArrayInputStream(data) : s.getClass().getResourceAsStream(s));
    }
    /**
     * Holds one slot per entry of the most recently read group; cacheId records which group that
     * is.
     */
    private static byte[][] resourceCache = new byte[16][];
    private static int cacheId;

    // Finds the resource in the packed index table; on a cache miss the whole
    // group of the entry is read from its pack files into the cache.
    public static byte[] loadResource(final String resName) throws IOException {
        synchronized(resourceCache) {

            int index = 0;
            int resLength=resName.length();
            // A match counts only if it has a zero char before it and another two chars after the
            // name, so partial names are skipped. The next search resumes just past the last hit.
            while (true) {
                index = ""
                        .indexOf(resName, index + 1);
                if (index == -1 || resLength == 0) {
                    return null;
                }

                if (""
                        .charAt(index - 1) != 0) {
                    continue;
                }

                index += resLength;
                if (""
                        .charAt(index + 2) != 0) {
                    continue;
                }

                char resId = ""
                        .charAt(index);
                int groupId = ""
                        .charAt(index + 1) - 1;

                byte[] resData;
                // Hits are served once: the slot is cleared, so a second request for the same
                // entry rereads the whole group.
                if (cacheId == resId) {
                    resData = resourceCache[groupId];
                    if (resData != null){
                        resourceCache[groupId]=null;
                        return resData;
                    }
                }

                // On a miss every slot is dropped before the new group is read, so only one group
                // is held at a time.
                for (int i = 0; i < resourceCache.length; i++) {
                    resourceCache[i] = null;
                }
                cacheId = resId;

                Class tableClass = ""
                        .getClass();
                // resId is also the table offset of the group's record. That record holds the
                // total entry count, then for each file a zero-terminated name, its entry count
                // and one length per entry.
                char totalRes = ""
                        .charAt(resId);
                int counter = 0;
                int pos = resId + 1;
                do {
                    int nameEnd = ""
                            .indexOf(0, pos);
                    String fileName = ""
                            .substring(pos, nameEnd);
                    DataInputStream is=new DataInputStream(tableClass.getResourceAsStream(fileName));
                    pos = nameEnd + 1;
                    int groupEnd = ""
                            .charAt(pos) + counter;
                    pos++;
                    // counter runs on across files. For example, with a total of 3, two entries in
                    // the first file and one in the second, slots 0 and 1 are filled from the
                    // first file and slot 2 from the second.
                    for (; counter < groupEnd; counter++) {
                        resData = new byte[""
                                .charAt(pos)];
                        is.readFully(resData);
                        resourceCache[counter] = resData;
                        pos++;
                    }
                    is.close();
                } while (counter != totalRes);

                resData=resourceCache[groupId];
                resourceCache[groupId]=null;
                return resData;
            }
        }
    }


    private static String version = "";
    private static String vendor = "";
    private static String name = "";
    private static String extra = "";

}
