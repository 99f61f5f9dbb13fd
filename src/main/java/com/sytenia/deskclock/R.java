package com.sytenia.deskclock;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f080001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_clock = 0x7f040006;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_GalaxyDeskClock = 0x7f09000a;
        public static int Theme_GalaxyDeskClock_FullScreen = 0x7f09000b;
    }
}
