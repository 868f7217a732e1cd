package com.pingplusplus.libone;

public final class R {
    public static final class color {
        public static final int pingpp_common_text_color=2131034112;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837854;
        public static final int pingpp_alipay=2130837893;
        public static final int pingpp_baidu=2130837894;
        public static final int pingpp_common_pay_button_blue=2130837895;
        public static final int pingpp_common_pay_button_green=2130837896;
        public static final int pingpp_common_pay_channel_btton=2130837897;
        public static final int pingpp_done=2130837898;
        public static final int pingpp_failed=2130837899;
        public static final int pingpp_shopping=2130837900;
        public static final int pingpp_success=2130837901;
        public static final int pingpp_unionpay=2130837902;
        public static final int pingpp_wechat=2130837903;
    }
    public static final class id {
        public static final int alipayButton=2131296552;
        public static final int bfbButton=2131296554;
        public static final int bill_layout=2131296557;
        public static final int bill_list=2131296551;
        public static final int button=2131296558;
        public static final int category_name=2131296560;
        public static final int count=2131296562;
        public static final int error_msg=2131296559;
        public static final int lable_order_number=2131296547;
        public static final int lable_order_total_money=2131296549;
        public static final int name=2131296561;
        public static final int textView8=2131296556;
        public static final int textview_order_number=2131296548;
        public static final int textview_total_money=2131296550;
        public static final int title=2131296334;
        public static final int upmpButton=2131296555;
        public static final int wechatButton=2131296553;
    }
    public static final class layout {
        public static final int pingpp_activity_pay=2130903115;
        public static final int pingpp_activity_pay_failed=2130903116;
        public static final int pingpp_activity_pay_successed=2130903117;
        public static final int pingpp_bill_item=2130903118;
    }
    public static final class string {
        public static final int pingpp_alipay=2131099658;
        public static final int pingpp_back_activity_pay=2131099656;
        public static final int pingpp_bfb=2131099660;
        public static final int pingpp_continue_buy=2131099663;
        public static final int pingpp_copyright=2131099657;
        public static final int pingpp_create_bill=2131099651;
        public static final int pingpp_label_amount=2131099653;
        public static final int pingpp_label_bill_name=2131099652;
        public static final int pingpp_pay_failed=2131099655;
        public static final int pingpp_prompt_pay_falied=2131099662;
        public static final int pingpp_title_activity_pay=2131099648;
        public static final int pingpp_title_activity_pay_failed=2131099654;
        public static final int pingpp_title_activity_pay_filed=2131099649;
        public static final int pingpp_title_activity_success=2131099650;
        public static final int pingpp_upmp=2131099661;
        public static final int pingpp_wechar=2131099659;
    }
    public static final class style {
        public static final int Theme=2131165184;
    }
}
