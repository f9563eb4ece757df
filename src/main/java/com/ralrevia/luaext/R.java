package com.ralrevia.luaext;

public final class R {

    public static final class drawable {
        public static final int close = 2130837506;
        public static final int ic_launcher = 2130837554;
        public static final int title = 2130837564;
    }

    public static final class layout {
        public static final int webview = 2130903052;
    }

    public static final class id {
        public static final int titleImage = 2131296298;
        public static final int closeButton = 2131296299;
        public static final int webView = 2131296300;
    }

    public static final class string {
        public static final int app_name = 2130968614;
        public static final int title_button = 2130968615;
        public static final int close_button = 2130968616;
    }
}
