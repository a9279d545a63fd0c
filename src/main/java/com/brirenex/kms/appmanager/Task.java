/*
 * Abstract result holder that takes success and failure listeners; each add method returns a Task,
 * so calls can be chained.
 */
package com.brirenex.kms.appmanager;

public abstract class Task<TResult> {

    // Task处理OnSuccessListener监听器
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener listener);
    // Task处理OnFailureListener监听器
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
