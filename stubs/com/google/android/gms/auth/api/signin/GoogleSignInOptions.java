// Stands in for Play services' GoogleSignInOptions: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /** The default sign-in. */
    public static final GoogleSignInOptions r = new GoogleSignInOptions(Collections.<Scope>emptySet());
    /** The e-mail scope. */
    public static final Scope n = new Scope(1, "email");

    public final Set<Scope> scopes;

    public GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = Collections.unmodifiableSet(new HashSet<>(scopes));
    }

    /** The builder. */
    public static final class a {
        public final Set<Scope> a;

        public a(GoogleSignInOptions options) {
            a = new HashSet<>(options.scopes);
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(a);
        }
    }
}
