package com.belsalix.xsdk.admob.banner;

public final class R {
    private R() {}

    public static final class id {
        public static int adContain = 2131361858;
        public static int banner_view = 2131362071;
        public static int btn_banner_closed = 2131362086;

        private id() {}
    }

    public static final class layout {
        public static int admob__banner = 2131558429;

        private layout() {}
    }

    public static final class string {
        public static int btn_close = 2131886221;

        private string() {}
    }
}
