// Stands in for Play services' GoogleSignInAccount: the signed-in account's e-mail.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    /** The account's e-mail. */
    public final String f;

    public GoogleSignInAccount(String email) {
        f = email;
    }
}
