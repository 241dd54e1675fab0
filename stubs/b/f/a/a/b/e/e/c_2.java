// Stands in for Play services' GoogleSignInResult (obfuscated b.f.a.a.b.e.e.c_2).
package b.f.a.a.b.e.e;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class c_2 {

    public final Status b;
    /** The signed-in account, or null. */
    public final GoogleSignInAccount d;

    public c_2(Status status, GoogleSignInAccount account) {
        b = status;
        d = account;
    }
}
