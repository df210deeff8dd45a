package com.cymeza.settings;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ic_notifications = 2131165329;
        public static int ic_notifications_small = 2131165330;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131623980;
        public static int gcm_defailtSenderId = 2131624045;
        public static int google_sender_id = 2131624050;
        public static int notification_title = 2131624052;
    }
    public static final class style {
        private style() {}
        public static int BaseUnityTheme = 2131689634;
    }
}
