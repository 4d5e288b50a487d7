package com.dalvevel.youci.base;

public final class R {

    public static final class anim {
        public static final int umeng_fb_slide_in_from_left = 2130968584;
        public static final int umeng_fb_slide_in_from_right = 2130968585;
        public static final int umeng_fb_slide_out_from_left = 2130968586;
        public static final int umeng_fb_slide_out_from_right = 2130968587;
    }

    public static final class color {
        public static final int my_color = 2131165267;
        public static final int umeng_fb_color_btn_normal = 2131165269;
        public static final int umeng_fb_color_btn_pressed = 2131165268;
    }

    public static final class drawable {
        public static final int btn_close = 2130837533;
        public static final int btn_start_game = 2130837534;
        public static final int close = 2130837535;
        public static final int close_press = 2130837536;
        public static final int icon = 2130837929;
        public static final int mybar = 2130837931;
        public static final int p230103 = 2130837933;
        public static final int p230104 = 2130837934;
        public static final int p230105 = 2130837935;
        public static final int p230108 = 2130837936;
        public static final int p230110 = 2130837937;
        public static final int p230111 = 2130837938;
        public static final int start_game = 2130837940;
        public static final int start_game_press = 2130837941;
        public static final int umeng_common_gradient_green = 2130837942;
        public static final int umeng_common_gradient_orange = 2130837943;
        public static final int umeng_common_gradient_red = 2130837944;
        public static final int umeng_fb_arrow_right = 2130837945;
        public static final int umeng_fb_back_normal = 2130837946;
        public static final int umeng_fb_back_selected = 2130837947;
        public static final int umeng_fb_back_selector = 2130837948;
        public static final int umeng_fb_bar_bg = 2130837949;
        public static final int umeng_fb_btn_bg_selector = 2130837950;
        public static final int umeng_fb_conversation_bg = 2130837951;
        public static final int umeng_fb_gradient_green = 2130837952;
        public static final int umeng_fb_gradient_orange = 2130837953;
        public static final int umeng_fb_gray_frame = 2130837954;
        public static final int umeng_fb_list_item = 2130837955;
        public static final int umeng_fb_list_item_pressed = 2130837956;
        public static final int umeng_fb_list_item_selector = 2130837957;
        public static final int umeng_fb_logo = 2130837958;
        public static final int umeng_fb_point_new = 2130837959;
        public static final int umeng_fb_point_normal = 2130837960;
        public static final int umeng_fb_reply_left_bg = 2130837961;
        public static final int umeng_fb_reply_right_bg = 2130837962;
        public static final int umeng_fb_see_list_normal = 2130837963;
        public static final int umeng_fb_see_list_pressed = 2130837964;
        public static final int umeng_fb_see_list_selector = 2130837965;
        public static final int umeng_fb_statusbar_icon = 2130837966;
        public static final int umeng_fb_submit_selector = 2130837967;
        public static final int umeng_fb_tick_normal = 2130837968;
        public static final int umeng_fb_tick_selected = 2130837969;
        public static final int umeng_fb_tick_selector = 2130837970;
        public static final int umeng_fb_top_banner = 2130837971;
        public static final int umeng_fb_user_bubble = 2130837972;
        public static final int umeng_fb_write_normal = 2130837973;
        public static final int umeng_fb_write_pressed = 2130837974;
        public static final int umeng_fb_write_selector = 2130837975;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837976;
        public static final int umeng_update_btn_check_off_holo_light = 2130837977;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837978;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837979;
        public static final int umeng_update_btn_check_on_holo_light = 2130837980;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837981;
        public static final int umeng_update_button_cancel_bg_focused = 2130837982;
        public static final int umeng_update_button_cancel_bg_normal = 2130837983;
        public static final int umeng_update_button_cancel_bg_selector = 2130837984;
        public static final int umeng_update_button_cancel_bg_tap = 2130837985;
        public static final int umeng_update_button_check_selector = 2130837986;
        public static final int umeng_update_button_close_bg_selector = 2130837987;
        public static final int umeng_update_button_ok_bg_focused = 2130837988;
        public static final int umeng_update_button_ok_bg_normal = 2130837989;
        public static final int umeng_update_button_ok_bg_selector = 2130837990;
        public static final int umeng_update_button_ok_bg_tap = 2130837991;
        public static final int umeng_update_close_bg_normal = 2130837992;
        public static final int umeng_update_close_bg_tap = 2130837993;
        public static final int umeng_update_dialog_bg = 2130837994;
        public static final int umeng_update_title_bg = 2130837995;
        public static final int umeng_update_wifi_disable = 2130837996;
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131034128;
        public static final int button = 2131034134;
        public static final int imageView1 = 2131034131;
        public static final int menu_settings = 2131034795;
        public static final int progress = 2131034764;
        public static final int progress_bar = 2131034132;
        public static final int progress_number = 2131034133;
        public static final int progress_prompt = 2131034137;
        public static final int progress_row = 2131034130;
        public static final int umeng_common_icon_view = 2131034765;
        public static final int umeng_common_notification = 2131034769;
        public static final int umeng_common_notification_controller = 2131034766;
        public static final int umeng_common_progress_bar = 2131034772;
        public static final int umeng_common_progress_text = 2131034771;
        public static final int umeng_common_rich_notification_cancel = 2131034768;
        public static final int umeng_common_rich_notification_continue = 2131034767;
        public static final int umeng_common_title = 2131034770;
        public static final int umeng_fb_back = 2131034774;
        public static final int umeng_fb_contact_header = 2131034773;
        public static final int umeng_fb_contact_info = 2131034776;
        public static final int umeng_fb_contact_update_at = 2131034777;
        public static final int umeng_fb_conversation_contact_entry = 2131034779;
        public static final int umeng_fb_conversation_header = 2131034778;
        public static final int umeng_fb_conversation_list_wrapper = 2131034780;
        public static final int umeng_fb_conversation_umeng_logo = 2131034785;
        public static final int umeng_fb_list_reply_header = 2131034786;
        public static final int umeng_fb_reply_content = 2131034784;
        public static final int umeng_fb_reply_content_wrapper = 2131034782;
        public static final int umeng_fb_reply_date = 2131034787;
        public static final int umeng_fb_reply_list = 2131034781;
        public static final int umeng_fb_save = 2131034775;
        public static final int umeng_fb_send = 2131034783;
        public static final int umeng_update_content = 2131034790;
        public static final int umeng_update_id_cancel = 2131034793;
        public static final int umeng_update_id_check = 2131034791;
        public static final int umeng_update_id_close = 2131034789;
        public static final int umeng_update_id_ignore = 2131034794;
        public static final int umeng_update_id_ok = 2131034792;
        public static final int umeng_update_wifi_indicator = 2131034788;
        public static final int update_description = 2131034129;
        public static final int update_info = 2131034135;
        public static final int version_label = 2131034136;
    }

    public static final class layout {
        public static final int activity_update = 2130903040;
        public static final int progress = 2130903178;
        public static final int umeng_common_download_notification = 2130903179;
        public static final int umeng_fb_activity_contact = 2130903180;
        public static final int umeng_fb_activity_conversation = 2130903181;
        public static final int umeng_fb_list_header = 2130903182;
        public static final int umeng_fb_list_item = 2130903183;
        public static final int umeng_fb_new_reply_alert_dialog = 2130903184;
        public static final int umeng_update_dialog = 2130903185;
    }

    public static final class menu {
        public static final int activity_update = 2131361792;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131231531;
        public static final int UMBreak_Network = 2131231523;
        public static final int UMDialog_InstallAPK = 2131231535;
        public static final int UMGprsCondition = 2131231529;
        public static final int UMIgnore = 2131231533;
        public static final int UMNewVersion = 2131231525;
        public static final int UMNotNow = 2131231532;
        public static final int UMTargetSize = 2131231528;
        public static final int UMToast_IsUpdating = 2131231534;
        public static final int UMUpdateCheck = 2131231536;
        public static final int UMUpdateContent = 2131231526;
        public static final int UMUpdateNow = 2131231530;
        public static final int UMUpdateSize = 2131231527;
        public static final int UMUpdateTitle = 2131231524;
        public static final int alert_cancel = 2131231467;
        public static final int alert_can_update_cancel = 2131231451;
        public static final int alert_can_update_ok = 2131231450;
        public static final int alert_can_update_text = 2131231449;
        public static final int alert_can_update_title = 2131231448;
        public static final int alert_network_text = 2131231465;
        public static final int alert_ok = 2131231466;
        public static final int alert_update_fail = 2131231468;
        public static final int alert_wifi_text = 2131231464;
        public static final int alert_wifi_title = 2131231463;
        public static final int btn_start_game = 2131231431;
        public static final int download_file = 2131231447;
        public static final int download_path = 2131231446;
        public static final int lbl_default_progress = 2131231433;
        public static final int lbl_default_version = 2131231432;
        public static final int lbl_model = 2131231434;
        public static final int lbl_version = 2131231435;
        public static final int lbl_version_error = 2131231436;
        public static final int memory_too_low = 2131231452;
        public static final int menu_settings = 2131231427;
        public static final int msg_login_cancel = 2131231456;
        public static final int msg_login_executed = 2131231457;
        public static final int msg_login_fail = 2131231455;
        public static final int msg_login_failure = 2131231454;
        public static final int msg_login_success = 2131231453;
        public static final int msg_pay_cancel = 2131231461;
        public static final int msg_pay_executed = 2131231462;
        public static final int msg_pay_fail = 2131231460;
        public static final int msg_pay_failure = 2131231459;
        public static final int msg_pay_success = 2131231458;
        public static final int status_check_apk = 2131231472;
        public static final int status_check_network = 2131231471;
        public static final int status_check_res = 2131231477;
        public static final int status_check_res_config = 2131231476;
        public static final int status_downlad_resources = 2131231478;
        public static final int status_download_apk = 2131231473;
        public static final int status_failure_check_apk = 2131231480;
        public static final int status_failure_check_network = 2131231479;
        public static final int status_failure_check_res = 2131231485;
        public static final int status_failure_check_res_config = 2131231484;
        public static final int status_failure_downlad_resources = 2131231486;
        public static final int status_failure_download_apk = 2131231481;
        public static final int status_failure_init_runtime_context = 2131231483;
        public static final int status_failure_install_apk = 2131231482;
        public static final int status_init_runtime_context = 2131231475;
        public static final int status_install_apk = 2131231474;
        public static final int text_apk_cancel = 2131231490;
        public static final int text_apk_download = 2131231489;
        public static final int text_apk_download_failed = 2131231491;
        public static final int text_apk_has_optional_update = 2131231487;
        public static final int text_apk_must_update = 2131231488;
        public static final int text_apk_ok = 2131231492;
        public static final int text_check_files = 2131231441;
        public static final int text_check_version = 2131231439;
        public static final int text_download = 2131231469;
        public static final int text_download_config = 2131231440;
        public static final int text_notice = 2131231445;
        public static final int text_start_unpack = 2131231437;
        public static final int text_update_content = 2131231443;
        public static final int text_update_fail = 2131231444;
        public static final int text_update_failure = 2131231470;
        public static final int text_update_socket_execption = 2131231493;
        public static final int text_update_success = 2131231442;
        public static final int text_upack_files = 2131231438;
        public static final int title_activity_update = 2131231428;
        public static final int umeng_common_action_cancel = 2131231498;
        public static final int umeng_common_action_continue = 2131231497;
        public static final int umeng_common_action_info_exist = 2131231494;
        public static final int umeng_common_action_pause = 2131231496;
        public static final int umeng_common_download_failed = 2131231504;
        public static final int umeng_common_download_finish = 2131231505;
        public static final int umeng_common_download_notification_prefix = 2131231499;
        public static final int umeng_common_icon = 2131231508;
        public static final int umeng_common_info_interrupt = 2131231495;
        public static final int umeng_common_network_break_alert = 2131231503;
        public static final int umeng_common_patch_finish = 2131231506;
        public static final int umeng_common_pause_notification_prefix = 2131231500;
        public static final int umeng_common_silent_download_finish = 2131231507;
        public static final int umeng_common_start_download_notification = 2131231501;
        public static final int umeng_common_start_patch_notification = 2131231502;
        public static final int umeng_fb_back = 2131231511;
        public static final int umeng_fb_contact_info = 2131231514;
        public static final int umeng_fb_contact_info_hint = 2131231509;
        public static final int umeng_fb_contact_title = 2131231513;
        public static final int umeng_fb_contact_update_at = 2131231510;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131231522;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131231521;
        public static final int umeng_fb_notification_ticker_text = 2131231520;
        public static final int umeng_fb_powered_by = 2131231519;
        public static final int umeng_fb_reply_content_default = 2131231517;
        public static final int umeng_fb_reply_content_hint = 2131231515;
        public static final int umeng_fb_reply_date_default = 2131231518;
        public static final int umeng_fb_send = 2131231516;
        public static final int umeng_fb_title = 2131231512;
        public static final int update_image = 2131231430;
        public static final int update_tag = 2131231429;
    }

    public static final class style {
        public static final int layout_full = 2131296286;
        public static final int layout_horizontal = 2131296288;
        public static final int layout_vertical = 2131296289;
        public static final int layout_wrap = 2131296287;
    }
}
