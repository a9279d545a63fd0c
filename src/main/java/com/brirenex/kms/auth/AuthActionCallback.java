/*
 * Callback that AuthService reports each request's outcome to. The data maps carry string keys
 * such as channel, userId, token, code and msg.
 */
package com.brirenex.kms.auth;

import java.util.HashMap;

/**
 * Results of AuthService requests.
 */
public interface AuthActionCallback {
    /**
     * From AuthService, data holds channel, userId and token, and a guest login's channel is
     * guest.
     */
    void onLoginSuccessed(HashMap data);

    /**
     * AuthService passes code 5 for a failure and 6 for a cancel.
     */
    void onLoginFailed(int code, String msg);

    void onLogoutSuccessed();

    void onLogoutFailed(String msg);

    void onBindingSuccessed(HashMap data);

    void onBindingFailed(HashMap data);

    void onUnbindingSuccessed(HashMap data);

    void onUnbindingFailed(HashMap data);

    void onGetBindInfoCallback(HashMap data);

    void onHeaderInfos(HashMap data);

    void onDeleteUserDataSuccessed(HashMap data);

    void onDeleteUserDataFailed(HashMap data);

    void onGetUserDataSuccessed(HashMap data);

    void onGetUserDataFailed(HashMap data);

    void onUploadUserDataSuccessed(HashMap data);

    void onUploadUserDataFailed(HashMap data);

    void onMultipleLoginSuccessed(HashMap data);

    void onMultipleLoginFailed(int code, String msg);

    void onRealNameChecked(boolean checked, HashMap data);
}
