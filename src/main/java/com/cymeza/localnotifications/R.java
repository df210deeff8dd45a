package com.cymeza.localnotifications;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131623980;

        private string() {
        }
    }
}
