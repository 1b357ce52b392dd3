/*
 * Holds integer resource ids under readable names; onCreate passes debug_build to
 * Resources.getBoolean to choose the HTTP logging level.
 */
package com.raltalor.purple.android.content.manager;

public final class AppResourceIds {
    public static final class ResourceIntegers {
        /**
         * Only this id is read by the service shown; looking it up through a resource that lacks a
         * matching boolean would make getBoolean throw instead of returning a value.
         */
        public static final int debug_build = 2131623947;
        public static final int abc_action_bar_embed_tabs = 2131623936;
        public static final int abc_allow_stacked_button_bar = 2131623937;
        public static final int abc_config_actionMenuItemAllCaps = 2131623938;
        public static final int abc_config_closeDialogWhenTouchOutside = 2131623939;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131623940;
        public static final int app_overlay_actionbar = 2131623943;
        public static final int lazy_resource_loading_enabled = 2131623985;
        public static final int presenter_menu_custom_icon_enabled = 2131623990;
        public static final int presenter_menu_enabled = 2131623991;
        public static final int presenter_storytelling_magazine_bookmark_toggle_enabled = 2131623992;
        public static final int presenter_toc_custom_icon_enabled = 2131623993;
    }
}
