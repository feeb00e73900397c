package com.lorrotor.platformsdk;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_notification = 2131230890;
        public static final int icon = 2131230895;
        public static final int corner = 2131230876;
    }

    public static final class id {
        private id() {}
        public static final int google_webview = 2131296500;
        public static final int message = 2131296579;
        public static final int shownews_webview = 2131296770;
    }

    public static final class layout {
        private layout() {}
        public static final int payment_progress_dialog = 2131492992;
        public static final int google_login = 2131492924;
        public static final int shownews = 2131492996;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131820584;
        public static final int app_ok = 2131820585;
        public static final int app_id = 2131820583;
        public static final int domain_pixel = 2131820660;
        public static final int facebook_app_id = 2131820668;
        public static final int isAAB = 2131820706;
        public static final int needGrantPermission = 2131820775;
        public static final int flag = 2131820672;
        public static final int iab_ERROR = 2131820692;
        public static final int iab_BILLING_UNAVAILABLE = 2131820690;
        public static final int iab_ITEM_UNAVAILABLE = 2131820696;
        public static final int iab_ITEM_NOT_OWNED = 2131820695;
        public static final int iab_ITEM_ALREADY_OWNED = 2131820694;
        public static final int iab_DEVELOPER_ERROR = 2131820691;
        public static final int app_cancel = 2131820582;
        public static final int iab_INVALID_CONSUMPTION = 2131820693;
        public static final int iab_SUBSCRIPTIONS_NOT_AVAILABLE = 2131820700;
        public static final int iab_UNKNOWN_PURCHASE_RESPONSE = 2131820702;
        public static final int iab_VERIFICATION_FAILED = 2131820703;
        public static final int iab_BAD_RESPONSE = 2131820689;
        public static final int iab_REMOTE_EXCEPTION = 2131820698;
        public static final int iab_MISSING_TOKEN = 2131820697;
        public static final int iab_UNKNOWN_ERROR = 2131820701;
        public static final int iab_SEND_INTENT_FAILED = 2131820699;
        public static final int fb_deep_scheme = 2131820670;
        public static final int fb_deep_host = 2131820669;
        public static final int paymet_done_ok = 2131820803;
        public static final int payment_order_null_json = 2131820790;
        public static final int payment_step_order = 2131820801;
        public static final int payment_step_setup = 2131820802;
        public static final int payment_networking_error = 2131820787;
        public static final int payment_request_server_exception = 2131820791;
        public static final int payment_bad_repsonse_status = 2131820783;
        public static final int payment_server_reponse_malformat = 2131820794;
        public static final int payment_server_reponse_missing_field = 2131820795;
        public static final int payment_server_reponse_error_code = 2131820793;
        public static final int payment_not_support = 2131820788;
        public static final int payment_busy = 2131820784;
        public static final int payment_order_failed = 2131820789;
        public static final int payment_bad_client = 2131820782;
        public static final int payment_deliver_failed = 2131820785;
        public static final int payment_retry_too_much = 2131820792;
        public static final int payment_deliver_verification_failed = 2131820786;
        public static final int gamehelper_unknown_error = 2131820677;
        public static final int gamehelper_app_misconfigured = 2131820674;
        public static final int gamehelper_sign_in_failed = 2131820676;
        public static final int gamehelper_license_failed = 2131820675;
        public static final int payment_state_query_inventory = 2131820800;
        public static final int payment_state_consuming = 2131820796;
        public static final int payment_state_initing = 2131820798;
        public static final int payment_state_ordering = 2131820799;
        public static final int payment_state_delivering = 2131820797;
        public static final int is50mClient = 2131820705;
        public static final int isAppForAmazon = 2131820707;
        public static final int isHD = 2131820708;
        public static final int AdjustEnv = 2131820546;
        public static final int AdjustAppToken = 2131820545;
        public static final int AdjustAppSecret = 2131820544;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme = 2131886089;
        public static final int theme_payment_progress_dialog = 2131886902;
        public static final int AppBaseTheme = 2131886088;
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config = 2132017155;
        public static final int provider_file_paths = 2132017156;
    }
}
