package com.cymeza.notificationscommon;

public final class R {
    private R() {}

    public static final class string {
        private string() {
        }
        /**
         *  The resource identifier
         * @AAPT resource type: string name: app_name */
        public static int app_name = 2131623980;
    }
}
