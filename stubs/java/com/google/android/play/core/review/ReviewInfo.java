/* Stand-in for Play In-App Review (com.google.android.play.core.review): the opaque token from requestReviewFlow that launchReviewFlow takes. */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
