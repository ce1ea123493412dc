package com.dh.log.base.util;

import android.content.Context;

import com.dh.log.callback.DHHttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class DHUtils {
    /**
     * The set holds ASCII punctuation plus full-width Chinese marks. '_', '-' and the ASCII double
     * quote are not in it, so "a_b-c" gives false.
     */
    private static final Pattern EX_CHAR = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

    /**
     * Posts body as JSON and waits for the answer on the calling thread. A 2xx answer goes to
     * onSuccess with the response text; anything else to onFailure (code -1 for an exception).
     */
    public static void syncPost(Context context, String url, String body, DHHttpCallBack<String> callBack) {
        // code and text are read only after the try ends normally, because every exception path
        // returns first.
        int code;
        String text;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            code = conn.getResponseCode();
            // On a non-2xx answer the body is not read. The status line's message is passed on
            // instead.
            text = code >= 200 && code < 300 ? readText(conn.getInputStream()) : conn.getResponseMessage();
        } catch (Exception e) {
            // Any exception, including a 10-second connect or read timeout, is reported once with
            // code -1, and nothing else is called after it.
            callBack.onFailure(e, -1, e.toString());
            return;
        } finally {
            if (conn != null) {
                // This runs on every path before either callback, so callbacks never see an open
                // connection.
                conn.disconnect();
            }
        }
        if (code >= 200 && code < 300) {
            callBack.onSuccess(text);
        } else {
            callBack.onFailure(null, code, text);
        }
    }

    private static String readText(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Bytes are collected first and decoded once, so a UTF-8 character split across two
        // 1024-byte reads still decodes whole.
        return bytes.toString("UTF-8");
    }

    // True when the string holds punctuation or other special characters.
    public static boolean compileExChar(String str) {
        // find() matches anywhere in the string, so "ab.c" is true. An empty string is false.
        return EX_CHAR.matcher(str).find();
    }

    // The app's external cache folder, or its internal one when no external storage is mounted.
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
