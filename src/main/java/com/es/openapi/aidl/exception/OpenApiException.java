package com.es.openapi.aidl.exception;

/**
 * Thrown when no service is bound or a binder call fails; for the latter it carries the
 * RemoteException message.
 */
public final class OpenApiException extends Exception {
    private static final long serialVersionUID = 2152944584980428764L;

    public OpenApiException() {
    }

    public OpenApiException(String detailMessage) {
        super(detailMessage);
    }
}
