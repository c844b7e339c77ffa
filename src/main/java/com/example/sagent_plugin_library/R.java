package com.example.sagent_plugin_library;

public final class R {
    public R() {
    }
    public static final class string {
        public string() {
        }

        public static final int app_name = 2131689559;
        public static final int check_result_key = 2131689569;
        public static final int validate_service_key = 2131690917;
    }

}
