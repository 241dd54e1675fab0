// Stands in for Play services' sign-in result parser (obfuscated b.f.a.a.b.e.e.d.i): reads the account chosen
// through b.f.a.a.b.e.e.b_2's sign-in intent (AccountManager.KEY_ACCOUNT_NAME) from the result intent.
package b.f.a.a.b.e.e.d;

import android.accounts.AccountManager;
import android.content.Intent;

import b.f.a.a.b.e.e.c_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class i {

    private i() {
    }

    /** The sign-in result in the intent, or null without an intent. */
    public static c_2 a(Intent data) {
        if (data == null) {
            return null;
        }
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return new c_2(new Status(12501, "Sign in cancelled"), null);
        }
        return new c_2(new Status(0, null), new GoogleSignInAccount(name));
    }
}
