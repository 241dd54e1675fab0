// Stands in for Play services' Scope: one OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {

    public final String uri;

    public Scope(int version, String uri) {
        this.uri = uri;
    }
}
