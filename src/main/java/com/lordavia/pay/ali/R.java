package com.lordavia.pay.ali;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int push_bottom_in = 2130772061;
        public static final int push_bottom_out = 2130772062;
        private anim() {}
    }

    public static final class color {
        public static final int btn_default_pressed = 2131099708;
        public static final int pay_pop_line_color = 2131100020;
        public static final int pay_pop_text_color = 2131100021;
        public static final int pay_pop_window_bg = 2131100022;
        private color() {}
    }

    public static final class drawable {
        public static final int btn_default_selector = 2131230855;
        public static final int icon_huawei = 2131231144;
        public static final int icon_wx = 2131231229;
        public static final int icon_zfb = 2131231234;
        private drawable() {}
    }

    public static final class id {
        public static final int man = 2131297816;
        public static final int message = 2131297848;
        public static final int pay_huawei_line = 2131297990;
        public static final int pay_huawei_tv = 2131297991;
        public static final int pay_weixin_line = 2131297992;
        public static final int pay_weixin_tv = 2131297993;
        public static final int pay_zhifu_line = 2131297994;
        public static final int pay_zhifu_tv = 2131297995;
        private id() {}
    }

    public static final class layout {
        public static final int pay_process = 2131493340;
        public static final int pay_progress_layout = 2131493341;
        public static final int pop_pay_select = 2131493346;
        private layout() {}
    }

    public static final class string {
        public static final int alipay_no = 2131820592;
        public static final int has_abnormity_order = 2131821024;
        public static final int huawei = 2131821039;
        public static final int in_processing = 2131821043;
        public static final int no_wx = 2131821272;
        public static final int not_init_paymode = 2131821276;
        public static final int not_support_pay_huawei = 2131821279;
        public static final int open_edit_subscribe_faild = 2131821290;
        public static final int order_error = 2131821295;
        public static final int pay_error = 2131821311;
        public static final int select_pay = 2131821445;
        public static final int weixin = 2131821740;
        public static final int work_no = 2131821742;
        public static final int zhifubao = 2131821752;
        private string() {}
    }

    public static final class style {
        public static final int MyDialogStyleBottom = 2131886368;
        public static final int default_dialog = 2131886878;
        public static final int pay_pop_anim = 2131886921;
        public static final int pay_pop_line_style = 2131886922;
        public static final int pay_pop_text_style = 2131886923;
        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132017158;
        private xml() {}
    }
}
