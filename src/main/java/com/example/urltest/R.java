package com.example.urltest;

public final class R {
    public static final class drawable {
        public static final int close = 0x7f0200b4;
    }
    public static final class id {
        public static final int button_web = 0x7f050238;
        public static final int tab1 = 0x7f050236;
        public static final int word_web_view = 0x7f050237;
    }
    public static final class layout {
        public static final int web_activity = 0x7f030079;
    }
}
