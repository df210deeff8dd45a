package com.cymeza.amazon;

public final class R {
    private R() {} // Prevent instantiation

    public static final class string {
        private string() {}

        public static int app_name = 2131623980;
    }
}
