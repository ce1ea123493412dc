/*
 * Provides an IObjectListening whose success and failure handlers do nothing, for callers that
 * need a listener but ignore results.
 */
package com.es.openapi.aidl.empty;

import com.dh.loginsdk.listener.IObjectListening;

public final class EmptyLoginListener implements IObjectListening {
    private static void ignore() {
    }

    @Override
    public final void OnSuccess(Object result) {
    }

    @Override
    public final void OnFailure(int code, String message) {
    }
}
