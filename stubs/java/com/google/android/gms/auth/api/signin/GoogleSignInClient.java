/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the client; its sign-in intent names the SDK's sign-in screen, and signOut forgets the signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.mActivity = activity;
        this.mOptions = options;
    }

    public Intent getSignInIntent() {
        Log.i(GoogleSignIn.TAG, "getSignInIntent serverClientId=" + mOptions.serverClientId);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(mActivity.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        Log.i(GoogleSignIn.TAG, "signOut");
        return Tasks.forResult(null);
    }
}
