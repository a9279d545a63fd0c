/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the signed-in account; only GoogleSignIn.setTestAccount makes one. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String id, String idToken) {
        this.mId = id;
        this.mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
