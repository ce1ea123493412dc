/*
 * Static logger whose settings sit in shared static fields and apply to every later call. Each
 * level prints to the system log when its switch is on, isPrint for d, i, v and w and isError for
 * e, and then passes the same message to write. write appends it to a file only when writing is on
 * and a path is set, so printing and file output can each be off while the other works.
 */
package com.dh.logsdk.log;

import android.os.Environment;
import android.text.TextUtils;

import com.dh.log.server.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's console logger: android.util.Log under the tag prefix (default "DHUnion"), optionally
 * also appended to a file under the set path.
 */
public class Log {
    private static String customTagPrefix = "DHUnion";
    private static boolean isPrint = true;
    /**
     * Off by default, so nothing reaches a file until setWrite(true) is called and a non-empty
     * path is set.
     */
    private static boolean isWrite = false;
    private static boolean isError = true;
    private static String path = "";

    public static void setPrint(boolean print) {
        isPrint = print;
    }

    public static void setWrite(boolean write) {
        isWrite = write;
    }

    // Whether error lines are printed.
    public static void setError(boolean error) {
        isError = error;
    }

    public static void setCustomTagPrefix(String prefix) {
        customTagPrefix = prefix;
    }

    // A relative path is taken under the external storage folder.
    public static void setPath(String logPath) {
        path = logPath;
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String tag, String msg) {
        if (isPrint) {
            android.util.Log.d(tagOf(tag), String.valueOf(msg));
        }
        // Runs even when isPrint is false; the file copy depends only on isWrite and path.
        write('d', tag, msg);
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, String msg) {
        if (isError) {
            android.util.Log.e(tagOf(tag), String.valueOf(msg));
        }
        write('e', tag, msg);
    }

    public static void i(String msg) {
        if (isPrint) {
            android.util.Log.i(tagOf(null), String.valueOf(msg));
        }
        write('i', null, msg);
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String tag, String msg) {
        if (isPrint) {
            android.util.Log.v(tagOf(tag), String.valueOf(msg));
        }
        write('v', tag, msg);
    }

    public static void w(String msg) {
        if (isPrint) {
            android.util.Log.w(tagOf(null), String.valueOf(msg));
        }
        write('w', null, msg);
    }

    // "prefix" alone, or "prefix:tag" when a tag is given.
    private static String tagOf(String tag) {
        // Example: with prefix DHUnion, a null or empty tag gives DHUnion and tag net gives
        // DHUnion:net.
        return TextUtils.isEmpty(tag) ? customTagPrefix : customTagPrefix + ":" + tag;
    }

    private static void write(char level, String tag, String msg) {
        if (!isWrite || TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.isAbsolute()) {
            dir = new File(Environment.getExternalStorageDirectory(), path);
        }
        // Creates a new formatter on each call; Locale.US keeps the digits ASCII whatever the
        // device locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // FileUtils adds the level in front, so d("net", "hi") becomes the line [d] followed by
        // the time, DHUnion:net: hi.
        FileUtils.writeLog(dir.getPath(), time + " " + tagOf(tag) + ": " + msg, tagOf(tag), level);
    }
}
