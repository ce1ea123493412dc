// Stand-in for afinal 0.5.x (net.tsz.afinal, not served by any registry): only the members this
// SDK calls. FinalHttp calls these on the main looper.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * Before the request is sent.
     */
    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status for a non-2xx answer, 0 for an I/O error.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
