// Stands in for Play services' GoogleSignInClient (obfuscated b.f.a.a.b.e.e.b_2). Its sign-in intent is the
// system's account chooser for Google accounts; b.f.a.a.b.e.e.d.i reads the chosen account from its result.
package b.f.a.a.b.e.e;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class b_2 {

    public b_2(Activity activity, GoogleSignInOptions options) {
    }

    /** The intent to start for a result that names the chosen account. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }
}
