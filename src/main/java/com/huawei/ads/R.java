package com.huawei.ads;

import com.quicksdk.utility.AppConfig;

public final class R {

    public static final class attr {
    }

    public static final class string {
        public static final int identifier_hiad_str_2 = AppConfig.getResId("identifier_hiad_str_2", "string");
        public static final int identifier_hiad_str_3 =  AppConfig.getResId("identifier_hiad_str_3", "string");
    }
}
