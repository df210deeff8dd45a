package com.cymeza.gameservices;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int game_services_project_id = 0x7f0e006b;
    }
}
