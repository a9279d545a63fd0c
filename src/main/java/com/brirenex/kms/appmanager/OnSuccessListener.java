/*
 * Callback handed the Task once its work succeeds; it has the same shape as the failure listener.
 */
package com.brirenex.kms.appmanager;

public interface OnSuccessListener<TResult> {
    void OnSuccess(Task<TResult> task);
}
