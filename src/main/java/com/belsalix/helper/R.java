package com.belsalix.helper;

public final class R {


    private R () {
    }
}
