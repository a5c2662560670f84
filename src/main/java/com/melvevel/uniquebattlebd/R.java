package com.melvevel.uniquebattlebd;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int button_background_custom = 0x7f070082;
        public static int dialog_background_custom = 0x7f07009b;
        public static int ic_info = 0x7f0700a7;
        public static int ic_launcher_background = 0x7f0700a9;
        public static int ic_launcher_foreground = 0x7f0700aa;
        public static int logoelite_background = 0x7f0700b5;
        public static int rounded_background = 0x7f0700fe;
    }

    public static final class id {
        private id() {}
        public static int webView = 0x7f080204;
        public static int progressBar = 0x7f080179;
        public static int dialogTitle = 0x7f0800a0;
        public static int dialogMessage = 0x7f08009f;
        public static int positiveButton = 0x7f080176;
        public static int negativeButton = 0x7f080144;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
        public static int loading_dialog = 0x7f0b0032;
        public static int dialog_custom_style = 0x7f0b002f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int logoelite = 0x7f0d0003;
        public static int logoelite_foreground = 0x7f0d0004;
        public static int logoelite_round = 0x7f0d0005;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001c;
    }

    public static final class color {
        private color() {}
        public static int my_dark_background = 0x7f0502fd;
        public static int my_dark_primary = 0x7f0502fe;
        public static int my_dark_secondary = 0x7f0502ff;
        public static int my_dark_text_primary = 0x7f050300;
        public static int my_dark_text_secondary = 0x7f050301;
        public static int my_light_background = 0x7f050302;
        public static int my_light_primary = 0x7f050303;
        public static int my_light_secondary = 0x7f050304;
        public static int my_light_text_primary = 0x7f050305;
        public static int my_light_text_secondary = 0x7f050306;
        public static int black = 0x7f050021;
        public static int statusBarColor = 0x7f050318;
        public static int white = 0x7f050321;
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_Melvevel = 0x7f110078;
        public static int Theme_Melvevel = 0x7f11027a;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130003;
    }
}
