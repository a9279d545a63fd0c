/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog. Content without a
 * photo bitmap or a video url is refused (onError), as the real dialog's validation does; other
 * content is shared only if a test's own call says how the user finished (setTestResult for a
 * posted share, setTestError for a failure); otherwise the user backs out (onCancel). The result
 * goes to the registered callback through the CallbackManager, on the main looper.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    private static final String TAG = "Facebook";
    private static String testPostId;
    private static String testError;

    private final Activity activity;
    private CallbackManagerImpl callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: later shares succeed with this post id. */
    public static void setTestResult(String postId) {
        testPostId = postId;
        testError = null;
    }

    /** Test hook: later shares fail with this message. */
    public static void setTestError(String message) {
        testPostId = null;
        testError = message;
    }

    /** Test hook: later shares are cancelled by the user again. */
    public static void clearTestResult() {
        testPostId = null;
        testError = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callback = callback;
    }

    public void show(ShareContent content) {
        String description = content.getClass().getSimpleName();
        if (content instanceof ShareLinkContent) {
            description += " " + ((ShareLinkContent) content).getContentUrl();
        }
        Log.d(TAG, "ShareDialog show " + description + " from " + activity);
        final String invalid = validate(content);
        final String postId = testPostId;
        final String error = testError;
        final FacebookCallback<Sharer.Result> resultCallback = callback;
        CallbackManagerImpl manager = callbackManager != null ? callbackManager : new CallbackManagerImpl();
        manager.deliverResult(CallbackManagerImpl.SHARE_REQUEST_CODE, new Runnable() {
            @Override
            public void run() {
                String message = invalid != null ? invalid : error;
                if (message != null) {
                    Log.d(TAG, "share onError " + message);
                    if (resultCallback != null) {
                        resultCallback.onError(new FacebookException(message));
                    }
                } else if (postId != null) {
                    Log.d(TAG, "share onSuccess postId=" + postId);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(new Sharer.Result(postId));
                    }
                } else {
                    Log.d(TAG, "share onCancel");
                    if (resultCallback != null) {
                        resultCallback.onCancel();
                    }
                }
            }
        });
    }

    private static String validate(ShareContent content) {
        if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    return "SharePhoto does not have a Bitmap or ImageUrl specified";
                }
            }
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent videoContent = (ShareVideoContent) content;
            if (videoContent.getVideo() == null || videoContent.getVideo().getLocalUrl() == null) {
                return "ShareVideo does not have a LocalUrl specified";
            }
        }
        return null;
    }
}
