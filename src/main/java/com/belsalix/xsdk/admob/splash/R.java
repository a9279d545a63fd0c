package com.belsalix.xsdk.admob.splash;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_splash = 0x7f0d001c;
        private layout() {} }

    public static final class string {
        public static int main_activity = 0x7f1200f8;
        public static int main_activity_text = 0x7f1200f9;
        public static int splash_activity_image_text = 0x7f12011c;
        public static int splash_activity_text = 0x7f12011d;
        private string() {} }

    public static final class style {
        public static int AppTheme = 0x7f13002a;
        public static int SplashTheme = 0x7f1300f2;
        private style() {}
    }
}
