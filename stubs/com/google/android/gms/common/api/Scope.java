// Stands in for Play services' Scope: one OAuth scope. Nothing reads it, so its uri is not kept.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(int version, String uri) {
    }
}
