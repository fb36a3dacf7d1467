package app.art.android.eplus;

/**
 * 资源文件动态生成
 */
public final class R {

    private R() {
    }

    public static final class style {

        /**
         * 半透明样式
         */
        public final static int Translucent = 2131755555;

        private style() {
        }
    }
}
