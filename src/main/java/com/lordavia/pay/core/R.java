package com.lordavia.pay.core;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int btn_default_pressed = 0x7f06003c;
        public static final int pay_pop_line_color = 0x7f060174;
        public static final int pay_pop_text_color = 0x7f060175;
        public static final int pay_pop_window_bg = 0x7f060176;
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int btn_default_selector = 0x7f080087;
        public static final int icon_huawei = 0x7f0801a8;
        public static final int icon_wx = 0x7f0801fd;
        public static final int icon_zfb = 0x7f080202;

    }
    public static final class anim {
        private anim() {
        }

        public static final int push_bottom_in = 0x7f01005d;
        public static final int push_bottom_out = 0x7f01005e;
    }

    public static final class layout {
        private layout() {
        }

        public static final int pay_process = 0x7f0b01dc;
        public static final int pay_progress_layout = 0x7f0b01dd;
        public static final int pop_pay_select = 0x7f0b01e2;
    }

    public static final class id {
        private id() {
        }

        public static final int man = 0x7f090618;

        public static final int message = 0x7f090638;
        public static final int pay_huawei_line = 0x7f0906c6;
        public static final int pay_huawei_tv = 0x7f0906c7;
        public static final int pay_weixin_line = 0x7f0906c8;
        public static final int pay_weixin_tv = 0x7f0906c9;
        public static final int pay_zhifu_line = 0x7f0906ca;
        public static final int pay_zhifu_tv = 0x7f0906cb;
    }
    public static final class style {
        private style() {
        }

        public static final int default_dialog = 0x7f11031e;
        public static final int pay_pop_anim = 0x7f110349;
        public static final int pay_pop_line_style = 0x7f11034a;
        public static final int pay_pop_text_style = 0x7f11034b;
        public static final int MyDialogStyleBottom = 0x7f110120;
    }

    public static final class string {
        private string() {
        }

        public static final int has_abnormity_order = 0x7f1001e0;
        public static final int huawei = 0x7f1001ef;
        public static final int in_processing = 0x7f1001f3;
        public static final int not_support_pay_huawei = 0x7f1002df;
        public static final int open_edit_subscribe_faild = 0x7f1002ea;
        public static final int pay_error = 0x7f1002ff;
        public static final int select_pay = 0x7f100385;
        public static final int weixin = 0x7f1004ac;
        public static final int zhifubao = 0x7f1004b8;

        public static final int work_no = 0x7f1004ae;
        public static final int alipay_no = 0x7f100030;
        public static final int no_wx = 0x7f1002d8;
        public static final int order_error = 0x7f1002ef;
        public static final int not_init_paymode = 0x7f1002dc;
    }
}
