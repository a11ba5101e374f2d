package com.jalrato.launcher;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent_ink = 2130837504;
        public static int bg_deep = 2130837507;
        public static int ic_launcher_background = 2130837510;
        public static int panel_1 = 2130837513;
        public static int panel_2 = 2130837514;
        public static int rose_100 = 2130837515;
        public static int rose_300 = 2130837516;
        public static int rose_400 = 2130837517;
        public static int rose_50 = 2130837518;
        public static int rose_500 = 2130837519;
        public static int rose_600 = 2130837520;
        public static int rose_700 = 2130837521;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2130968582;
        public static int ic_launcher_foreground = 2130968583;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131296257;
        public static int btn_clear_log = 2131296258;
        public static int btn_copy = 2131296259;
        public static int btn_open = 2131296260;
        public static int btn_start = 2131296261;
        public static int btn_stop = 2131296262;
        public static int card_hide = 2131296270;
        public static int card_hint = 2131296271;
        public static int card_label = 2131296272;
        public static int card_remember = 2131296273;
        public static int card_show = 2131296274;
        public static int hero_sub = 2131296280;
        public static int hero_title = 2131296281;
        public static int log_label = 2131296284;
        public static int msg_asset_missing = 2131296341;
        public static int msg_copied = 2131296342;
        public static int msg_no_card = 2131296343;
        public static int msg_no_root = 2131296344;
        public static int opt_clean = 2131296349;
        public static int opt_clean_hint = 2131296350;
        public static int opt_mode = 2131296351;
        public static int opt_mode_hint = 2131296352;
        public static int room_label = 2131296355;
        public static int status_failed = 2131296358;
        public static int status_idle = 2131296359;
        public static int status_pushing = 2131296360;
        public static int status_running = 2131296361;
        public static int status_stopped = 2131296362;
        public static int url_label = 2131296368;
    }

    public static final class style {
        private style() {}

        public static int Theme_JalraToLauncher = 2131361800;
    }

    public static final class xml {
        private xml() {}

        public static int data_extraction_rules = 2131492864;
    }
}
