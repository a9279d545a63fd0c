package com.belsalix.xsdk.admob;

/**
 * 自动生成，不允许修改
 */
public final class R {
    private R() {
    }

    public static final class anim {
        public static int actionsheet_dialog_in = 2130771980;
        public static int actionsheet_dialog_out = 2130771981;

        private anim() {
        }
    }

    public static final class color {
        public static int bar = 2131099724;
        public static int black = 2131099725;
        public static int view_color = 2131099825;
        public static int white = 2131099826;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_circle3 = 2131231025;


        private drawable() {
        }
    }

    public static final class id {
        public static int btn_older = 2131362087;
        public static int btn_younger = 2131362089;
        private id() {
        }
    }

    public static final class layout {
        public static int dialog_pops = 2131558515;


        private layout() {
        }
    }

    public static final class style {
        public static int ActionSheetDialogAnimation = 2131951616;
        public static int ActionSheetDialogStyle = 2131951617;


        private style() {
        }
    }
}
