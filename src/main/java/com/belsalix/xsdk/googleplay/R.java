package com.belsalix.xsdk.googleplay;

public final class R {

    private R() {}

    public static final class color {
        private color() {
        }
        public static int black = 0x7f06004d;
        public static int purple_200 = 0x7f06009e;
        public static int purple_500 = 0x7f06009f;
        public static int purple_700 = 0x7f0600a0;
        public static int teal_200 = 0x7f0600ad;
        public static int teal_700 = 0x7f0600ae;
        public static int white = 0x7f0600b2;
    }

    public static final class string {
        private string() {
        }

        public static int google_pay_result_1 = 0x7f1200e6;
        public static int google_pay_result_2 = 0x7f1200e7;
        public static int google_pay_result_3 = 0x7f1200e8;
        public static int google_pay_result_4 = 0x7f1200e9;
        public static int google_pay_result_5 = 0x7f1200ea;
        public static int google_pay_result_6 = 0x7f1200eb;
        public static int google_pay_result_7 = 0x7f1200ec;
        public static int google_pay_result_8 = 0x7f1200ed;
        public static int google_pay_result__1 = 0x7f1200ee;
        public static int google_pay_result__2 = 0x7f1200ef;
        public static int google_pay_result__3 = 0x7f1200f0;
        public static int google_pay_result_fail_to_distribute = 0x7f1200f1;
        public static int google_pay_result_no_sku_info = 0x7f1200f2;
    }
}
