package com.veldevex.shater;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131361792;
        public static int app_url = 2131361793;
        public static int gcm_defaultSenderId = 2131361813;
        public static int google_api_key = 2131361814;
        public static int google_app_id = 2131361815;
        public static int google_crash_reporting_api_key = 2131361816;
        public static int google_storage_bucket = 2131361817;
        public static int project_id = 2131361818;

        private string() {}
    }

    public static final class drawable {
        public static int ic_notify = 2130968597;
        public static int splash = 2130968610;
        public static int splash_logo = 2130968611;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;

        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 2131427328;

        private style() {}
    }

    public static final class raw {
        public static int shater_alarm = 2131296257;
        public static int shater_new = 2131296258;
        public static int shater_wait = 2131296259;

        private raw() {}
    }
}
