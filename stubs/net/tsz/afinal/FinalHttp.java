// Stand-in for afinal 0.5.x (net.tsz.afinal, not served by any registry): only the members this
// SDK calls. Requests run through Apache HttpClient 4.x on a background thread; the callback gets
// the body as a String on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * This stub's client sends no gzip Accept-Encoding header and does not unpack gzip bodies.
     * Afinal's FinalHttp adds that header and inflates gzip responses.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final Map<String, String> clientHeaderMap = new LinkedHashMap<>();
    private String charset = "utf-8";

    public FinalHttp() {
        configTimeout(10 * 1000);
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public void configTimeout(int timeout) {
        HttpParams params = httpClient.getParams();
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
    }

    /**
     * Retries on connection errors; a request that was fully sent is not sent again.
     */
    public void configRequestExecutionRetryCount(int count) {
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
    }

    /**
     * Charset for form bodies and for bodies that name none; null or empty keeps utf-8.
     */
    public void configCharset(String charSet) {
        if (charSet != null && charSet.trim().length() != 0) {
            this.charset = charSet;
        }
    }

    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        send(new HttpGet(getUrlWithQueryString(url, params)), null, callBack);
    }

    public <T> void post(String url, AjaxCallBack<T> callBack) {
        post(url, null, callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        HttpPost request = new HttpPost(url);
        if (params != null) {
            request.setEntity(params.getEntity(charset));
        }
        send(request, null, callBack);
    }

    public <T> void post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        send(request, contentType, callBack);
    }

    /**
     * Appends the params as a query string ("?" or "&").
     */
    public static String getUrlWithQueryString(String url, AjaxParams params) {
        if (params == null) {
            return url;
        }
        String paramString = params.getParamString();
        if (paramString.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + paramString;
    }

    private <T> void send(final HttpUriRequest request, String contentType, final AjaxCallBack<T> callBack) {
        for (Map.Entry<String, String> entry : clientHeaderMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        if (callBack != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    String body = entity == null ? "" : EntityUtils.toString(entity, charset);
                    if (status >= 300) {
                        deliverFailure(callBack, new HttpResponseException(status,
                                response.getStatusLine().getReasonPhrase()), status,
                                "response status error code:" + status);
                    } else {
                        deliverSuccess(callBack, body);
                    }
                } catch (Exception e) {
                    // I/O errors and bad urls alike end in onFailure
                    deliverFailure(callBack, e, 0, e.toString());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverSuccess(final AjaxCallBack<T> callBack, final String body) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess((T) body);
            }
        });
    }

    private static <T> void deliverFailure(final AjaxCallBack<T> callBack, final Throwable t,
            final int errorNo, final String strMsg) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
