package com.belsalix.xsdk.admob.intersititial;

public final class R {
    private R() {}
}
