// Stands in for Play services' GoogleSignInOptions: the options a sign-in is built with. The stand-in sign-in
// client reads none of them, so the options keep none of the scopes added to the builder.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /** The default sign-in. */
    public static final GoogleSignInOptions r = new GoogleSignInOptions();
    /** The e-mail scope. */
    public static final Scope n = new Scope(1, "email");

    /** The builder. */
    public static final class a {
        public final Set<Scope> a = new HashSet<>();

        public a(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
