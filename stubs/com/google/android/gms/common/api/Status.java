// Stands in for Play services' Status: a status code (0 is success) and its message.
package com.google.android.gms.common.api;

public final class Status {

    /** An internal error. */
    public static final Status i = new Status(8, "Internal error");

    public final int code;
    public final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** True for a success. */
    public boolean q() {
        return code <= 0;
    }
}
