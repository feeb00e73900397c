package com.lorrotor.ac;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_banner = 2131230809;
        public static int unity_static_splash = 2131230946;

        private drawable() {}
    }

    public static final class id {
        public static int unitySurfaceView = 2131296858;

        private id() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131623936;
        public static int app_icon_round = 2131623937;
        public static int ic_launcher_background = 2131623938;
        public static int ic_launcher_foreground = 2131623939;

        private mipmap() {}
    }

    public static final class string {
        public static int AdjustAppSecret = 2131820544;
        public static int AdjustAppToken = 2131820545;
        public static int AdjustEnv = 2131820546;
        public static int app_id = 2131820578;
        public static int app_name = 2131820579;
        public static int com_crashlytics_android_build_id = 2131820612;
        public static int domain_pixel = 2131820655;
        public static int facebook_app_id = 2131820663;
        public static int flag = 2131820667;
        public static int game_view_content_description = 2131820668;
        public static int gcm_defaultSenderId = 2131820673;
        public static int google_api_key = 2131820675;
        public static int google_app_id = 2131820676;
        public static int google_crash_reporting_api_key = 2131820677;
        public static int google_storage_bucket = 2131820678;
        public static int is50mClient = 2131820700;
        public static int isAAB = 2131820701;
        public static int isHD = 2131820703;
        public static int needGrantPermission = 2131820770;
        public static int project_id = 2131820800;

        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 2131886310;
        public static int UnityThemeSelector = 2131886623;
        public static int UnityThemeSelector_Translucent = 2131886624;

        private style() {}
    }
}
