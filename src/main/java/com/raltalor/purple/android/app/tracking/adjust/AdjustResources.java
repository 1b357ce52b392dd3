/*
 * Holds int resource identifiers as compile-time constants, grouped into a nested Strings class
 * and a nested Licenses class, and declares no instance members of its own. AdjustTrackingService
 * in this document reads three Strings entries through Application.getString, to get the app token
 * and the two version labels, and passes Licenses.licenses_tracker_adjust to loadLicenses together
 * with the application's Resources. Every field is static final int with a constant initializer,
 * so Java inlines the value into each caller at compile time, and changing a number here only
 * takes effect in callers that are recompiled.
 */
package com.raltalor.purple.android.app.tracking.adjust;

public final class AdjustResources {

    /**
     * Identifiers meant for string lookups such as Context.getString. Each value has to match an
     * entry in the app's compiled resources, because Resources throws Resources.NotFoundException
     * for an identifier it does not know.
     */
    public static final class Strings {

        /**
         * The constants in this class are not sorted by value, so one identifier can't be inferred
         * from the identifier of its neighbour.
         */
        public static final int abc_action_bar_home_description = 2131296256;

        public static final int abc_action_bar_up_description = 2131296257;

        public static final int abc_action_menu_overflow_description = 2131296258;

        public static final int abc_action_mode_done = 2131296259;

        public static final int abc_activity_chooser_view_see_all = 2131296260;

        public static final int abc_activitychooserview_choose_application = 2131296261;

        public static final int abc_capital_off = 2131296262;

        public static final int abc_capital_on = 2131296263;

        public static final int abc_search_hint = 2131296264;

        public static final int abc_searchview_description_clear = 2131296265;

        public static final int abc_searchview_description_query = 2131296266;

        public static final int abc_searchview_description_search = 2131296267;

        public static final int abc_searchview_description_submit = 2131296268;

        public static final int abc_searchview_description_voice = 2131296269;

        public static final int abc_shareactionprovider_share_with = 2131296270;

        public static final int abc_shareactionprovider_share_with_application = 2131296271;

        public static final int abc_toolbar_collapse_description = 2131296272;

        /**
         * This abc_font_family block has values well apart from the abc_ entries above it, which
         * shows that values follow no declaration order.
         */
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

        public static final int search_menu_title = 2131296286;

        public static final int status_bar_notification_info_overflow = 2131296287;

        public static final int app_type = 2131296897;

        public static final int cancel = 2131296450;

        public static final int delete = 2131296469;

        public static final int done = 2131296517;

        public static final int download = 2131296518;

        public static final int edit = 2131296530;

        public static final int hint = 2131296568;

        public static final int kiosk = 2131296665;

        public static final int loading = 2131296677;

        public static final int newsfeed = 2131296741;

        public static final int notices_close = 2131296743;

        public static final int notices_default_style = 2131296934;

        public static final int notices_title = 2131296744;

        public static final int ok = 2131296757;

        public static final int pause = 2131296762;

        public static final int purchase = 2131296766;

        public static final int retry = 2131296781;

        public static final int save = 2131296782;

        public static final int pref_category_general = 2131296961;

        public static final int pref_category_storage = 2131296962;

        public static final int pref_screen_storage_delete = 2131296968;

        public static final int pref_screen_storage_move = 2131296969;

        public static final int pref_settings_default_storage = 2131296970;

        public static final int pref_storage_delete = 2131296971;

        public static final int pref_storage_missing_path_warning_shown = 2131296972;

        public static final int pref_storage_move = 2131296973;

        public static final int pref_tracking_enabled = 2131296974;

        /**
         * Read by AdjustTrackingService.initialize. If it resolves to an empty string, initialize
         * logs a warning and Adjust is not started.
         */
        public static final int tracking_adjust_app_token = 2131296988;

        /**
         * Used together with tracking_adjust_version by AdjustTrackingService.getVersion in the
         * form "version (scm)". For example, "4.1" and "abc123" give "4.1 (abc123)".
         */
        public static final int tracking_adjust_scm_version = 2131296989;

        public static final int tracking_adjust_version = 2131296990;

        public static final int gcm_defaultSenderId = 2131296912;

        public static final int gcm_sender_id = 2131296913;

        public static final int google_app_id = 2131296914;
    }

    /**
     * Identifiers of license resources, passed with a Resources instance to loadLicenses. Most
     * keys come as a _full and _summary pair, for example asl_20_full with asl_20_summary. The
     * entries that stand alone are the licenses_ bases, licenses_tracker_adjust,
     * licenses_kiosk_purple_api and notices.
     */
    public static final class Licenses {

        public static final int asl_20_full = 2131230721;

        public static final int asl_20_summary = 2131230722;

        public static final int bsd2_full = 2131230723;

        public static final int bsd2_summary = 2131230724;

        public static final int bsd3_full = 2131230725;

        public static final int bsd3_summary = 2131230726;

        public static final int ccand_30_full = 2131230727;

        public static final int ccand_30_summary = 2131230728;

        public static final int ccby_30_full = 2131230729;

        public static final int ccby_30_summary = 2131230730;

        public static final int ccbysa_30_full = 2131230731;

        public static final int ccbysa_30_summary = 2131230732;

        public static final int epl_v10_full = 2131230733;

        public static final int epl_v10_summary = 2131230734;

        public static final int gpl_20_full = 2131230738;

        public static final int gpl_20_summary = 2131230739;

        public static final int gpl_30_full = 2131230740;

        public static final int gpl_30_summary = 2131230741;

        public static final int isc_full = 2131230742;

        public static final int isc_summary = 2131230743;

        public static final int lgpl_21_full = 2131230744;

        public static final int lgpl_21_summary = 2131230745;

        public static final int lgpl_3_full = 2131230746;

        public static final int lgpl_3_summary = 2131230747;

        public static final int licenses_app_base = 2131230748;

        /**
         * The only Licenses entry that AdjustTrackingService reads. getLicenses loads it on the
         * first call and caches the result in a field.
         */
        public static final int licenses_tracker_adjust = 2131230756;

        public static final int mit_full = 2131230757;

        public static final int mit_summary = 2131230758;

        public static final int mpl_11_full = 2131230759;

        public static final int mpl_11_summary = 2131230760;

        public static final int mpl_20_full = 2131230761;

        public static final int mpl_20_summary = 2131230762;

        /**
         * Has no _full or _summary partner, unlike the license texts around it.
         */
        public static final int notices = 2131230763;

        public static final int sil_ofl_11_full = 2131230765;

        public static final int sil_ofl_11_summary = 2131230766;

        /**
         * These last three entries are not in numeric order with the rest of the class, so their
         * place in the list says nothing about their values.
         */
        public static final int licenses_presenter_base = 2131230753;

        public static final int licenses_kiosk_base = 2131230751;

        public static final int licenses_kiosk_purple_api = 2131230752;
    }
}
