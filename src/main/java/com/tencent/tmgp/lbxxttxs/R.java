package com.tencent.tmgp.lbxxttxs;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_debug=0x7f060002;
        public static final int ga_reportUncaughtException=0x7f060001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int push_bg=0x7f020001;
        public static final int push_bg2=0x7f020002;
        public static final int push_close=0x7f020003;
        public static final int push_togame=0x7f020004;
        public static final int sample_yuanbao=0x7f020005;
    }
    public static final class id {
        public static final int btn_close=0x7f070003;
        public static final int btn_togame=0x7f070004;
        public static final int tab1=0x7f070005;
        public static final int txtContent=0x7f070002;
        public static final int txtTitle=0x7f070001;
        public static final int webview=0x7f070000;
        public static final int wv=0x7f070006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int popup=0x7f030001;
        public static final int webview=0x7f030002;
    }
    public static final class raw {
        public static final int zg_push=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int ga_trackingId=0x7f050000;
        public static final int hello_world=0x7f050003;
        public static final int msglbl=0x7f050004;
    }
}
