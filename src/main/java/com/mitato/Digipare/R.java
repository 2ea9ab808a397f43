package com.mitato.Digipare;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int left_in = 0x7f01001d;
        public static int left_out = 0x7f01001e;
        public static int right_in = 0x7f010021;
        public static int right_out = 0x7f010022;
    }

    public static final class array {
        private array() {}

        public static int bonus_select_city = 0x7f030000;
        public static int parking_types = 0x7f030001;
        public static int select_area = 0x7f030002;
        public static int select_city = 0x7f030003;
        public static int select_country = 0x7f030004;
        public static int select_language = 0x7f030005;
    }

    public static final class attr {
        private attr() {}

        public static int allowed_chars = 0x7f040029;
        public static int centered = 0x7f040070;
        public static int char_representation = 0x7f040072;
        public static int denied_chars = 0x7f0400f0;
        public static int end_angle = 0x7f04010b;
        public static int fillColor = 0x7f040124;
        public static int init_position = 0x7f040152;
        public static int keep_hint = 0x7f040162;
        public static int mask = 0x7f0401c0;
        public static int max = 0x7f0401c3;
        public static int pageColor = 0x7f0401d5;
        public static int pattern = 0x7f0401de;
        public static int pointer_color = 0x7f0401e0;
        public static int pointer_halo_color = 0x7f0401e1;
        public static int pointer_size = 0x7f0401e2;
        public static int radius = 0x7f0401ee;
        public static int showPatternAsHint = 0x7f040203;
        public static int show_text = 0x7f040206;
        public static int snap = 0x7f04020c;
        public static int specialChar = 0x7f04020e;
        public static int start_angle = 0x7f040215;
        public static int strokeColor = 0x7f04021d;
        public static int strokeWidth = 0x7f04021e;
        public static int text_color = 0x7f040260;
        public static int text_size = 0x7f040261;
        public static int trimLength = 0x7f040280;
        public static int trimLines = 0x7f040281;
        public static int vpiCirclePageIndicatorStyle = 0x7f04028f;
        public static int wheel_active_color = 0x7f040290;
        public static int wheel_size = 0x7f040291;
        public static int wheel_unactive_color = 0x7f040292;
    }

    public static final class bool {
        private bool() {}

        public static int default_circle_indicator_centered = 0x7f050002;
        public static int default_circle_indicator_snap = 0x7f050003;
    }

    public static final class color {
        private color() {}

        public static int account_dob = 0x7f06001b;
        public static int add_vehicle_select_bg = 0x7f06001c;
        public static int black_color = 0x7f060023;
        public static int boleto_success = 0x7f060024;
        public static int colorAccent = 0x7f060035;
        public static int colorPrimary = 0x7f060036;
        public static int colorPrimaryDark = 0x7f060037;
        public static int color_add_duration = 0x7f060038;
        public static int color_add_vehicle = 0x7f060039;
        public static int color_add_vehicle_bg = 0x7f06003a;
        public static int color_add_vehicle_pressed = 0x7f06003b;
        public static int color_black = 0x7f06003c;
        public static int color_blue = 0x7f06003d;
        public static int color_booking_history_time_remaining = 0x7f06003e;
        public static int color_current_saldo = 0x7f06003f;
        public static int color_get_started_signup = 0x7f060040;
        public static int color_green = 0x7f060041;
        public static int color_orange = 0x7f060042;
        public static int color_saldo_amount = 0x7f060043;
        public static int color_saldo_amount_bg = 0x7f060044;
        public static int color_saldo_amount_confirm_pay_bg = 0x7f060045;
        public static int color_select_vehicle = 0x7f060046;
        public static int color_seperator = 0x7f060047;
        public static int color_tab_unselected = 0x7f060048;
        public static int contact_msg_sent_at = 0x7f060061;
        public static int contact_start_typing_bg = 0x7f060062;
        public static int couch_mark_screen_bg = 0x7f060063;
        public static int couch_mark_start_parking_bg = 0x7f060064;
        public static int current_booking_detail_lable = 0x7f060065;
        public static int default_circle_indicator_fill_color = 0x7f060066;
        public static int default_circle_indicator_page_color = 0x7f060067;
        public static int default_circle_indicator_stroke_color = 0x7f060068;
        public static int delete_bg = 0x7f060069;
        public static int extend_parking_bg = 0x7f06007d;
        public static int extend_parking_info = 0x7f06007e;
        public static int gray_background = 0x7f060081;
        public static int history_bg = 0x7f060084;
        public static int history_details_separator = 0x7f060085;
        public static int home_screen_bg = 0x7f060086;
        public static int layout_credit_card_bg = 0x7f060087;
        public static int locate_parking_bg_color = 0x7f060088;
        public static int radio_button_bg = 0x7f0600c0;
        public static int red_color = 0x7f0600c1;
        public static int request_permission_bg = 0x7f0600c2;
        public static int signup_already_have_account = 0x7f0600c9;
        public static int signup_hint = 0x7f0600ca;
        public static int signup_login = 0x7f0600cb;
        public static int signup_seperator = 0x7f0600cc;
        public static int status_denied = 0x7f0600cd;
        public static int status_inanalysis = 0x7f0600ce;
        public static int status_refunded = 0x7f0600cf;
        public static int tab_bar_bg = 0x7f0600d6;
        public static int text_dark_gray = 0x7f0600d7;
        public static int text_gray = 0x7f0600d8;
        public static int tnc_header = 0x7f0600d9;
        public static int transparent_white = 0x7f0600dc;
        public static int vehicle_details_bg = 0x7f0600dd;
        public static int white_color = 0x7f0600de;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int default_circle_indicator_radius = 0x7f07006f;
        public static int default_circle_indicator_stroke_width = 0x7f070070;
        public static int dp_1 = 0x7f07009f;
        public static int dp_10 = 0x7f0700a0;
        public static int dp_100 = 0x7f0700a1;
        public static int dp_110 = 0x7f0700a2;
        public static int dp_12 = 0x7f0700a3;
        public static int dp_120 = 0x7f0700a4;
        public static int dp_125 = 0x7f0700a5;
        public static int dp_130 = 0x7f0700a6;
        public static int dp_14 = 0x7f0700a7;
        public static int dp_140 = 0x7f0700a8;
        public static int dp_15 = 0x7f0700a9;
        public static int dp_150 = 0x7f0700aa;
        public static int dp_16 = 0x7f0700ab;
        public static int dp_160 = 0x7f0700ac;
        public static int dp_170 = 0x7f0700ad;
        public static int dp_18 = 0x7f0700ae;
        public static int dp_180 = 0x7f0700af;
        public static int dp_190 = 0x7f0700b0;
        public static int dp_20 = 0x7f0700b1;
        public static int dp_200 = 0x7f0700b2;
        public static int dp_21 = 0x7f0700b3;
        public static int dp_215 = 0x7f0700b4;
        public static int dp_225 = 0x7f0700b5;
        public static int dp_245 = 0x7f0700b6;
        public static int dp_25 = 0x7f0700b7;
        public static int dp_250 = 0x7f0700b8;
        public static int dp_26 = 0x7f0700b9;
        public static int dp_27 = 0x7f0700ba;
        public static int dp_3 = 0x7f0700bb;
        public static int dp_30 = 0x7f0700bc;
        public static int dp_300 = 0x7f0700bd;
        public static int dp_4 = 0x7f0700be;
        public static int dp_40 = 0x7f0700bf;
        public static int dp_45 = 0x7f0700c0;
        public static int dp_48 = 0x7f0700c1;
        public static int dp_5 = 0x7f0700c2;
        public static int dp_50 = 0x7f0700c3;
        public static int dp_55 = 0x7f0700c4;
        public static int dp_6 = 0x7f0700c5;
        public static int dp_60 = 0x7f0700c6;
        public static int dp_65 = 0x7f0700c7;
        public static int dp_7 = 0x7f0700c8;
        public static int dp_70 = 0x7f0700c9;
        public static int dp_75 = 0x7f0700ca;
        public static int dp_8 = 0x7f0700cb;
        public static int dp_80 = 0x7f0700cc;
        public static int dp_90 = 0x7f0700cd;
        public static int px_49 = 0x7f070124;
        public static int sp_17 = 0x7f070125;
    }

}
