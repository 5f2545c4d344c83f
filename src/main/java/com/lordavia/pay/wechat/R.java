package com.lordavia.pay.wechat;

public final class R {

    public static final class anim {
        /** The push_bottom_in anim */
        public static final int push_bottom_in = 2130772061;
        /** The push_bottom_out anim */
        public static final int push_bottom_out = 2130772062;

        private anim() {}
    }

    public static final class color {
        /** The btn_default_pressed color */
        public static final int btn_default_pressed = 2131099708;
        /** The pay_pop_line_color color */
        public static final int pay_pop_line_color = 2131100020;
        /** The pay_pop_text_color color */
        public static final int pay_pop_text_color = 2131100021;
        /** The pay_pop_window_bg color */
        public static final int pay_pop_window_bg = 2131100022;

        private color() {}
    }

    public static final class drawable {
        /** The btn_default_selector drawable */
        public static final int btn_default_selector = 2131230855;
        /** The icon_huawei drawable */
        public static final int icon_huawei = 2131231144;
        /** The icon_wx drawable */
        public static final int icon_wx = 2131231229;
        /** The icon_zfb drawable */
        public static final int icon_zfb = 2131231234;

        private drawable() {}
    }

    public static final class id {
        /** The man id */
        public static final int man = 2131297816;
        /** The message id */
        public static final int message = 2131297848;
        /** The pay_huawei_line id */
        public static final int pay_huawei_line = 2131297990;
        /** The pay_huawei_tv id */
        public static final int pay_huawei_tv = 2131297991;
        /** The pay_weixin_line id */
        public static final int pay_weixin_line = 2131297992;
        /** The pay_weixin_tv id */
        public static final int pay_weixin_tv = 2131297993;
        /** The pay_zhifu_line id */
        public static final int pay_zhifu_line = 2131297994;
        /** The pay_zhifu_tv id */
        public static final int pay_zhifu_tv = 2131297995;

        private id() {}
    }

    public static final class layout {
        /** The pay_process layout */
        public static final int pay_process = 2131493340;
        /** The pay_progress_layout layout */
        public static final int pay_progress_layout = 2131493341;
        /** The pop_pay_select layout */
        public static final int pop_pay_select = 2131493346;

        private layout() {}
    }

    public static final class string {
        /** The alipay_no string */
        public static final int alipay_no = 2131820592;
        /** The has_abnormity_order string */
        public static final int has_abnormity_order = 2131821024;
        /** The huawei string */
        public static final int huawei = 2131821039;
        /** The in_processing string */
        public static final int in_processing = 2131821043;
        /** The no_wx string */
        public static final int no_wx = 2131821272;
        /** The not_init_paymode string */
        public static final int not_init_paymode = 2131821276;
        /** The not_support_pay_huawei string */
        public static final int not_support_pay_huawei = 2131821279;
        /** The open_edit_subscribe_faild string */
        public static final int open_edit_subscribe_faild = 2131821290;
        /** The order_error string */
        public static final int order_error = 2131821295;
        /** The pay_error string */
        public static final int pay_error = 2131821311;
        /** The select_pay string */
        public static final int select_pay = 2131821445;
        /** The weixin string */
        public static final int weixin = 2131821740;
        /** The work_no string */
        public static final int work_no = 2131821742;
        /** The zhifubao string */
        public static final int zhifubao = 2131821752;

        private string() {}
    }

    public static final class style {
        /** The MyDialogStyleBottom style */
        public static final int MyDialogStyleBottom = 2131886368;
        /** The default_dialog style */
        public static final int default_dialog = 2131886878;
        /** The pay_pop_anim style */
        public static final int pay_pop_anim = 2131886921;
        /** The pay_pop_line_style style */
        public static final int pay_pop_line_style = 2131886922;
        /** The pay_pop_text_style style */
        public static final int pay_pop_text_style = 2131886923;

        private style() {}
    }

    public static final class xml {
        /** The network_security_config xml */
        public static final int network_security_config = 2132017158;

        private xml() {}
    }

    private R() {}
}
