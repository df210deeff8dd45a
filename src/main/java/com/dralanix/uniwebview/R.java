package com.dralanix.uniwebview;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 0x7f030027;
        public static int coordinatorLayoutStyle = 0x7f03007c;
        public static int font = 0x7f030099;
        public static int fontProviderAuthority = 0x7f03009b;
        public static int fontProviderCerts = 0x7f03009c;
        public static int fontProviderFetchStrategy = 0x7f03009e;
        public static int fontProviderFetchTimeout = 0x7f03009f;
        public static int fontProviderPackage = 0x7f0300a0;
        public static int fontProviderQuery = 0x7f0300a1;
        public static int fontStyle = 0x7f0300a3;
        public static int fontVariationSettings = 0x7f0300a4;
        public static int fontWeight = 0x7f0300a5;
        public static int keylines = 0x7f0300b7;
        public static int layout_anchor = 0x7f0300bb;
        public static int layout_anchorGravity = 0x7f0300bc;
        public static int layout_behavior = 0x7f0300bd;
        public static int layout_dodgeInsetEdges = 0x7f0300be;
        public static int layout_insetEdge = 0x7f0300bf;
        public static int layout_keyline = 0x7f0300c0;
        public static int statusBarBackground = 0x7f030104;
        public static int ttcIndex = 0x7f030138;

        private attr() {}
    }

    public static final class color {
        public static int browser_actions_bg_grey = 0x7f050026;
        public static int browser_actions_divider_color = 0x7f050027;
        public static int browser_actions_text_color = 0x7f050028;
        public static int browser_actions_title_color = 0x7f050029;
        public static int notification_action_color_filter = 0x7f050064;
        public static int notification_icon_bg_color = 0x7f050065;
        public static int ripple_material_light = 0x7f050070;
        public static int secondary_text_default_material_light = 0x7f050072;

        private color() {}
    }

    public static final class dimen {
        public static int browser_actions_context_menu_max_width = 0x7f06004e;
        public static int browser_actions_context_menu_min_padding = 0x7f06004f;
        public static int compat_button_inset_horizontal_material = 0x7f060063;
        public static int compat_button_inset_vertical_material = 0x7f060064;
        public static int compat_button_padding_horizontal_material = 0x7f060065;
        public static int compat_button_padding_vertical_material = 0x7f060066;
        public static int compat_control_corner_material = 0x7f060067;
        public static int compat_notification_large_icon_max_height = 0x7f060068;
        public static int compat_notification_large_icon_max_width = 0x7f060069;
        public static int notification_action_icon_size = 0x7f060073;
        public static int notification_action_text_size = 0x7f060074;
        public static int notification_big_circle_margin = 0x7f060075;
        public static int notification_content_margin_start = 0x7f060076;
        public static int notification_large_icon_height = 0x7f060077;
        public static int notification_large_icon_width = 0x7f060078;
        public static int notification_main_column_padding_top = 0x7f060079;
        public static int notification_media_narrow_margin = 0x7f06007a;
        public static int notification_right_icon_size = 0x7f06007b;
        public static int notification_right_side_padding_top = 0x7f06007c;
        public static int notification_small_icon_background_padding = 0x7f06007d;
        public static int notification_small_icon_size_as_large = 0x7f06007e;
        public static int notification_subtext_size = 0x7f06007f;
        public static int notification_top_pad = 0x7f060080;
        public static int notification_top_pad_large_text = 0x7f060081;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f070093;
        public static int notification_bg = 0x7f070094;
        public static int notification_bg_low = 0x7f070095;
        public static int notification_bg_low_normal = 0x7f070096;
        public static int notification_bg_low_pressed = 0x7f070097;
        public static int notification_bg_normal = 0x7f070098;
        public static int notification_bg_normal_pressed = 0x7f070099;
        public static int notification_icon_background = 0x7f07009a;
        public static int notification_template_icon_bg = 0x7f07009c;
        public static int notification_template_icon_low_bg = 0x7f07009d;
        public static int notification_tile_bg = 0x7f07009e;
        public static int notify_panel_notification_icon_bg = 0x7f07009f;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 0x7f08002f;
        public static int action_divider = 0x7f080031;
        public static int action_image = 0x7f080032;
        public static int action_text = 0x7f080038;
        public static int actions = 0x7f080039;
        public static int async = 0x7f080041;
        public static int blocking = 0x7f080045;
        public static int bottom = 0x7f080046;
        public static int browser_actions_header_text = 0x7f080048;
        public static int browser_actions_menu_item_icon = 0x7f080049;
        public static int browser_actions_menu_item_text = 0x7f08004a;
        public static int browser_actions_menu_items = 0x7f08004b;
        public static int browser_actions_menu_view = 0x7f08004c;
        public static int chronometer = 0x7f080056;
        public static int end = 0x7f080071;
        public static int forever = 0x7f080078;
        public static int icon = 0x7f08007e;
        public static int icon_group = 0x7f08007f;
        public static int info = 0x7f080083;
        public static int italic = 0x7f080085;
        public static int left = 0x7f080087;
        public static int line1 = 0x7f080089;
        public static int line3 = 0x7f08008a;
        public static int none = 0x7f080093;
        public static int normal = 0x7f080094;
        public static int notification_background = 0x7f080095;
        public static int notification_main_column = 0x7f080096;
        public static int notification_main_column_container = 0x7f080097;
        public static int right = 0x7f0800a1;
        public static int right_icon = 0x7f0800a2;
        public static int right_side = 0x7f0800a3;
        public static int start = 0x7f0800bf;
        public static int tag_transition_group = 0x7f0800cd;
        public static int tag_unhandled_key_event_manager = 0x7f0800ce;
        public static int tag_unhandled_key_listeners = 0x7f0800cf;
        public static int text = 0x7f0800d1;
        public static int text2 = 0x7f0800d2;
        public static int time = 0x7f0800d5;
        public static int title = 0x7f0800d6;
        public static int top = 0x7f0800d9;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f090005;

        private integer() {}
    }

    public static final class layout {
        public static int browser_actions_context_menu_page = 0x7f0b001c;
        public static int browser_actions_context_menu_row = 0x7f0b001d;
        public static int notification_action = 0x7f0b0026;
        public static int notification_action_tombstone = 0x7f0b0027;
        public static int notification_template_custom_big = 0x7f0b002e;
        public static int notification_template_icon_group = 0x7f0b002f;
        public static int notification_template_part_chronometer = 0x7f0b0033;
        public static int notification_template_part_time = 0x7f0b0034;

        private layout() {}
    }

    public static final class string {
        public static int AUTH_REQUIRE_TITLE = 0x7f0e0000;
        public static int CHOOSE_IMAGE = 0x7f0e0001;
        public static int DOWNLOAD_COMPLETED = 0x7f0e0002;
        public static int DOWNLOAD_DESCRIPTION = 0x7f0e0003;
        public static int DOWNLOAD_STARTED = 0x7f0e0004;
        public static int EXTERNAL_WRITE_PERMISSION_LACK = 0x7f0e0005;
        public static int INVALID_URL = 0x7f0e000b;
        public static int LOADING = 0x7f0e000c;
        public static int PASSWORD = 0x7f0e000d;
        public static int SAVE_IMAGE = 0x7f0e000e;
        public static int USERNAME = 0x7f0e000f;
        public static int status_bar_notification_info_overflow = 0x7f0e0078;

        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 0x7f0f00a2;
        public static int TextAppearance_Compat_Notification = 0x7f0f00f1;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0f00f2;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f00f4;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0f00f7;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0f00f9;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0f016a;
        public static int Widget_Compat_NotificationActionText = 0x7f0f016b;
        public static int Widget_Support_CoordinatorLayout = 0x7f0f016c;

        private style() {}
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {2130903223, 2130903300};
        public static int[] CoordinatorLayout_Layout = {16842931, 2130903227, 2130903228, 2130903229, 2130903230,
                2130903231, 2130903232};
        public static int[] FontFamily = {2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200,
                2130903201, 2130903202};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903193, 2130903203,
                2130903204, 2130903205, 2130903352};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903079, 2130903224};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {}
    }

    public static final class xml {
        public static int file_provider_paths = 0x7f110003;

        private xml() {}
    }
}
