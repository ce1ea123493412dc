/*
 * Checked exception that TjlAuthManager throws when the service is unbound or a remote call fails.
 */
package com.es.tjl.auth.exception;

public final class TjlException extends Exception {
    private static final long serialVersionUID = 2152944584980428764L;

    public TjlException() {
    }

    public TjlException(String detailMessage) {
        super(detailMessage);
    }
}
