package com.cymeza.raidlegends;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int staticSplashScreenBackgroundColor = 2131034229;
        public static int windowSplashScreenAnimatedIconColor = 2131034238;
        public static int windowSplashScreenIconBackgroundColor = 2131034239;
    }
    public static final class drawable {
        private drawable() {}
        public static int app_banner = 2131165270;
    }
    public static final class id {
        private id() {}
        public static int unitySurfaceView = 2131230941;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int app_icon = 2131492864;
        public static int app_icon_round = 2131492865;
        public static int ic_launcher_background = 2131492866;
        public static int ic_launcher_foreground = 2131492867;
    }
    public static final class string {
        private string() {}
        public static int FreeformWindowOrientation_landscape = 2131623942;
        public static int FreeformWindowOrientation_portrait = 2131623943;
        public static int FreeformWindowSize_maximize = 2131623944;
        public static int FreeformWindowSize_phone = 2131623945;
        public static int FreeformWindowSize_tablet = 2131623946;
        public static int app_name = 2131623980;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623989;
        public static int com_google_firebase_crashlytics_version_control_info = 2131623991;
        public static int game_view_content_description = 2131624044;
    }
    public static final class style {
        private style() {}
        public static int BaseUnityTheme = 2131689634;
        public static int UnityThemeSelector = 2131689759;
        public static int UnityThemeSelector_Translucent = 2131689760;
    }
}
