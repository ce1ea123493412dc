/*
 * Fetches the text of a URL with an HTTP GET on its own thread and reports the outcome once
 * through HttpCallback.onResult(code, message). Call setUrl, setTimeoutMillis and setListener
 * before start(), because run reads those fields. Code 1 carries the body text, and negative codes
 * mark bad input or the kind of failure. The listener is called on this loader thread.
 */
package com.dh.m3g.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

public class HttpTextLoader extends Thread{

    private String url;
    /**
     * Used for both the connect and the read timeout.
     */
    private int timeoutMillis = 30000; //默认超时30s
    private HttpCallback listener;

    /**
     * The starting capacity. The loop below doubles it as needed.
     */
    private int bufferSize = 256 * 1024;

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setListener(HttpCallback listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void run() {
        // A blank URL reports -1, the same code as a malformed URL.
        if (url == null || url.trim().length() <= 0){
            if (listener != null) listener.onResult(-1, "链接格式错误");
            return;
        }
        // The limit is 900000 ms: exactly 900000 passes, 900001 is rejected.
        if (timeoutMillis <= 0 || timeoutMillis > 15 * 60 * 1000){ //大于0，小于15分钟
            if (listener != null) listener.onResult(-2, "超时时间应大于0且小于15分钟");
            return;
        }
        url = url.trim();
        // Spaces become underscores, not %20, so "a b" is requested as "a_b".
        if (url.contains(" ")) url = url.replace(" ", "_");

        // 1 means success. It stays 1 unless a catch block replaces it.
        int resultCode = 1;
        String msg = null;
        Error error = null;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        try{
            URL requestUrl = new URL(url);
            httpConnection = (HttpURLConnection)requestUrl.openConnection();
            httpConnection.setConnectTimeout(timeoutMillis);
            httpConnection.setReadTimeout(timeoutMillis);
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            is = httpConnection.getInputStream();

            int count = 0;
            int n = 0;

            byte[] buf = new byte[bufferSize];

            // Each read asks for at most 64 KB at offset count, and the buffer grows whenever less
            // than 64 KB is free, so a read never overruns it. For example, at count 200000 the
            // free space is 62144, so the buffer doubles to 524288.
            while (-1 != (n=is.read(buf, count, 64 * 1024))){
                count += n;
                if (buf.length - count < 64 * 1024) buf = Arrays.copyOf(buf, buf.length * 2);
            }

            // on success the message carries the response text
            msg = new String(buf, 0, count);

        }catch (SocketTimeoutException e){
            // SocketTimeoutException and MalformedURLException both extend IOException, so they
            // must be caught before it to keep their own codes.
            e.printStackTrace();
            resultCode = -3;
            msg = "SocketTimeoutException";
        }catch (MalformedURLException e) {
            e.printStackTrace();
            resultCode = -1;
            msg = "MalformedURLException";
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = -4;
            msg = "IOException";
        } catch (Exception e){
            e.printStackTrace();
            resultCode = -99;
            msg = e.getClass().getSimpleName();
        } catch (Error e) {
            // reported after cleanup, then rethrown
            resultCode = -99;
            // The Error is held until the stream and connection are released. The listener then
            // gets -99 with a null message and the Error is rethrown, so the final onResult is
            // skipped.
            error = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) httpConnection.disconnect();
        }

        if (error != null) {
            if (listener != null) listener.onResult(resultCode, null);
            throw error;
        }
        if (listener != null) listener.onResult(resultCode, msg);
    }
}
