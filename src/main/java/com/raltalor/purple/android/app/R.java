package com.raltalor.purple.android.app;

/**
 * Resource ids of the string resources.
 */
public final class R {

    public static final class Strings {

        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_up_description = 2131296257;
        public static final int abc_action_menu_overflow_description = 2131296258;
        public static final int abc_action_mode_done = 2131296259;
        public static final int abc_activity_chooser_view_see_all = 2131296260;
        public static final int abc_activitychooserview_choose_application = 2131296261;
        public static final int abc_capital_off = 2131296262;
        public static final int abc_capital_on = 2131296263;
        public static final int abc_font_family_body_1_material = 2131296877;
        public static final int abc_font_family_body_2_material = 2131296878;
        public static final int abc_font_family_button_material = 2131296879;
        public static final int abc_font_family_caption_material = 2131296880;
        public static final int abc_font_family_display_1_material = 2131296881;
        public static final int abc_font_family_display_2_material = 2131296882;
        public static final int abc_font_family_display_3_material = 2131296883;
        public static final int abc_font_family_display_4_material = 2131296884;
        public static final int abc_font_family_headline_material = 2131296885;
        public static final int abc_font_family_menu_material = 2131296886;
        public static final int abc_font_family_subhead_material = 2131296887;
        public static final int abc_font_family_title_material = 2131296888;
        public static final int abc_search_hint = 2131296264;
        public static final int abc_searchview_description_clear = 2131296265;
        public static final int abc_searchview_description_query = 2131296266;
        public static final int abc_searchview_description_search = 2131296267;
        public static final int abc_searchview_description_submit = 2131296268;
        public static final int abc_searchview_description_voice = 2131296269;
        public static final int abc_shareactionprovider_share_with = 2131296270;
        public static final int abc_shareactionprovider_share_with_application = 2131296271;
        public static final int abc_toolbar_collapse_description = 2131296272;
        public static final int app_type = 2131296897;
        public static final int cancel = 2131296450;
        public static final int delete = 2131296469;
        public static final int done = 2131296517;
        public static final int download = 2131296518;
        public static final int edit = 2131296530;
        public static final int gcm_defaultSenderId = 2131296912;
        public static final int gcm_sender_id = 2131296913;
        public static final int google_app_id = 2131296914;
        public static final int hint = 2131296568;
        public static final int kiosk = 2131296665;
        public static final int loading = 2131296677;
        public static final int newsfeed = 2131296741;
        public static final int notices_close = 2131296743;
        public static final int notices_default_style = 2131296934;
        public static final int notices_title = 2131296744;
        public static final int ok = 2131296757;
        public static final int pause = 2131296762;
        public static final int pref_category_general = 2131296961;
        public static final int pref_category_storage = 2131296962;
        public static final int pref_screen_storage_delete = 2131296968;
        public static final int pref_screen_storage_move = 2131296969;
        public static final int pref_settings_default_storage = 2131296970;
        public static final int pref_storage_delete = 2131296971;
        public static final int pref_storage_missing_path_warning_shown = 2131296972;
        public static final int pref_storage_move = 2131296973;
        public static final int pref_tracking_enabled;
        public static final int purchase = 2131296766;
        public static final int retry = 2131296781;
        public static final int save = 2131296782;
        public static final int search_menu_title = 2131296286;
        public static final int status_bar_notification_info_overflow = 2131296287;

        static {
            pref_tracking_enabled = 2131296974;
        }
    }
}
