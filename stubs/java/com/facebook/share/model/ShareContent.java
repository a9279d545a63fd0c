/* Stand-in for the Facebook SDK (com.facebook.share.model): the base type of the content a ShareDialog shows. */
package com.facebook.share.model;

public abstract class ShareContent {

    protected ShareContent() {
    }
}
