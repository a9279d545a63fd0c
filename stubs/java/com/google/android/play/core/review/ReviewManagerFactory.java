/* Stand-in for Play In-App Review (com.google.android.play.core.review): there is no Play Store; the flow is recorded in the log under "PlayReview" and completes, as the real flow does whether or not a review is written. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {
    private static final String TAG = "PlayReview";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.i(TAG, "requestReviewFlow");
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i(TAG, "launchReviewFlow " + activity.getClass().getName());
                return Tasks.forResult(null);
            }
        };
    }
}
