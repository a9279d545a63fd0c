/*
 * Callback handed the Task whose work failed, typed by that task's result.
 */
package com.brirenex.kms.appmanager;

public interface OnFailureListener<TResult> {
    void onFailure(Task<TResult> task);
}
