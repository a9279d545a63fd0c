package com.belsalix.xsdk.admob.rewardvideo;

public final class R {
    private R() {
    }
}
