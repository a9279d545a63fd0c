/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): no Google account is reached, so nobody is signed in unless a test sets an account with setTestAccount; then the sign-in screen's result gives that account. Without one, the result fails with ApiException 12501 (SIGN_IN_CANCELLED). Recorded in the log under "GoogleSignIn". */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    /** Test hook: signs in an account with this id and ID token (null signs out). */
    public static synchronized void setTestAccount(String id, String idToken) {
        sAccount = id == null ? null : new GoogleSignInAccount(id, idToken);
    }

    static synchronized void signOut() {
        sAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (sAccount != null) {
            Log.i(TAG, "signed in as " + sAccount.getId());
            return Tasks.forResult(sAccount);
        }
        Log.i(TAG, "sign-in cancelled: no account");
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
