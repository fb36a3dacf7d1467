/*
 * String checks and cleanups: regex tests for short names made of alphanumerics or CJK chars and
 * for pure CJK names, full-width to half-width conversion, repeated affix stripping, and trimming
 * or removal of a wider whitespace set through the nested WhitespaceUtil. The regex checks throw
 * on null, while the whitespace helpers return "" for null.
 */
package app.art.android.eplus.util.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class StringUtil {
    /**
     * 可识别字符串
     * @param name 字符串
     * @return boolean
     */
    public static boolean isAlnumUpTo5(String name){
        boolean isA = false;
        // matches needs the whole string to fit, so the trailing $ adds nothing. The rule allows 1
        // to 5 chars from ASCII digits, ASCII letters or U+4E00 to U+9FA5, so "ab中" passes while
        // "" and "a_b" fail.
        if (name.matches("[0-9a-zA-Z\u4E00-\u9FA5]{1,5}$")){
            isA = true;
        }
       return isA;
     }

    /**
     * 纯中文字符串
     * @param name 字符串
     * @return boolean
     */
    public static boolean isChineseOnly(String name){
        boolean isA = false;
        // Uses the wider range U+4E00 to U+9FFF and allows 1 to 10 chars.
        if (name.matches("^[\u4e00-\u9fff]{1,10}$")){
            isA = true;
        }
        return isA;
    }

    /**
     * 可识别字符串
     * @param name 字符串
     * @return boolean
     */
    public static boolean isAlnumUpTo8(String name){
        boolean isA = false;
        // Same character rule as isAlnumUpTo5, allowing up to 8 chars.
        if (name.matches("[0-9a-zA-Z\u4E00-\u9FA5]{1,8}$")){
            isA = true;
        }
        return isA;
    }

    /**
     * 全角字符串转半角
     * @param input 全角的字符串
     * @return 半角的字符串
     */
    public static String toHalfWidth(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ideographic space U+3000 becomes an ASCII space.
            if (chars[i] == '　') {
                chars[i] = (char) 32;
            } else if (chars[i] > '＀' && chars[i] < '｟') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    public  static String trimSpaces(@NonNull String n) {
        return WhitespaceUtil.trimWhitespace(n);
    }

    public static String removeAllSpaces(@NonNull String n) {
        return WhitespaceUtil.removeWhitespace(n);
    }

    public static String trimAffix(String str, String affix) {
        // Null or empty input is returned as it is. A null affix with a non-empty str throws.
        if(TextUtils.isEmpty(str)) {
            return str;
        }
        while (true){
            // Each pass strips one affix from each end that has it, so "ababXab" with "ab" becomes
            // "abX", then "X", and then stops. An empty affix matches but has length 0, so the
            // first pass returns str.
            boolean hasPreffix = str.startsWith(affix);
            int p_len = hasPreffix?affix.length():0;
            boolean hasPostfix = str.endsWith(affix);
            int f_len = hasPostfix?affix.length():0;
            if(p_len==0&&f_len==0) {
                return str;
            }
            // prefix and suffix overlap: strip the prefix only
            if(p_len+f_len>str.length()) {
                // For example, "aaa" with "aa" gives 2+2 > 3, so only the prefix goes, leaving
                // "a", which no longer matches.
                f_len = 0;
            }

            str = str.substring(p_len, str.length()-f_len);
        }
    }

    /**
     * Common whitespace char utility.
     */
    static  class WhitespaceUtil {
        public static final char SPACE = ' ';
        public static final char NBSP = (char) 0xA0;
        public static final char IDEOGRAPHIC_SPACE = (char) 0x3000;
        public static final char BOM = (char) 0xFEFF;

        public static final char DEL = (char)0x7F;
        public static final char ZERO_WIDTH_SPACE = (char)0x200B;
        public static final char LINE_SEPARATOR = (char)0x2028;
        public static final char PARAGRAPH_SEPARATOR = (char)0x2029;

        /** 需要处理的字符CodePoint. */
        public static final char[] WHITESPACE_CHARS = {
                SPACE,
                NBSP,
                IDEOGRAPHIC_SPACE,
                BOM,
                DEL,
                ZERO_WIDTH_SPACE,
                LINE_SEPARATOR,
                PARAGRAPH_SEPARATOR
        };

        /**
         * 去掉前后空字符
         */
        public static String trimWhitespace(@NonNull String sequence) {
            // Despite @NonNull, null is tolerated and yields "".
            if(sequence==null) {
                return "";
            }


            char[] src = sequence.toCharArray();
            int len = src.length;
            int st = 0;
            int off = 0;
            char[] val = src;

            // st counts leading blank chars and len shrinks past trailing ones, and both loops
            // stop where they meet. An all-blank string therefore ends with st equal to len and
            // gives "".
            while ((st <= len-off-1) && isBlankChar(val[off + st])) {
                st++;
            }
            while ((st <= len-off-1) && isBlankChar(val[off + len-off-1])) {
                len--;
            }

            // Returns the same instance when nothing was trimmed.
            if(st==0&&len==src.length) {
                return sequence;
            }

            return new String(val, off + st, len-off-st);
        }


        /**
         * 去掉所有空字符
         */
        public static String removeWhitespace(@NonNull String sequence) {
            if(sequence==null) {
                return "";
            }

            char[] val = sequence.toCharArray();
            int len = val.length;
            int j = -1;
            int maxIndex = len;
            boolean founded = false;
            char[] newChars = null;

            // Non-blank chars are copied into a buffer the size of the input, allocated at the
            // first one. j is the last written index, so j+1 chars are kept; " a b " gives "ab".
            for(char c : val) {
                if(!isBlankChar(c)) {
                    if(!founded) {
                        //first
                        newChars = new char[maxIndex];
                        founded = true;
                    }

                    j++;
                    newChars[j] = c;
                }
            }

            return founded?new String(newChars,0, j+1):sequence;
        }


        /**
         * Linear scan over the eight listed chars.
         */
        private static boolean isWhitespace(char c) {
            for(char k : WHITESPACE_CHARS) {
                if(c == k) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every char at or below U+0020, which covers ASCII controls and space, counts as blank,
         * as do the listed chars.
         */
        private static boolean isBlankChar(char c) {
            return c<=32 || isWhitespace(c);
        }
    }
}
