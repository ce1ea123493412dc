package com.dh.log.callback;

/**
 * Result of a DHUtils.syncPost; override the side you need.
 */
public class DHHttpCallBack<T> {
    public void onSuccess(T t) {
    }

    /**
     * errorNo is -1 with t set for an exception. Otherwise it is the HTTP status, and t is null.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
