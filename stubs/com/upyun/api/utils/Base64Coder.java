// Stand-in for the UpYun form-upload SDK (com.upyun.api), which no registry serves: standard
// Base64 (RFC 4648, with padding, no line breaks).
package com.upyun.api.utils;

import java.nio.charset.StandardCharsets;

public final class Base64Coder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64Coder() {
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static char[] encode(byte[] in) {
        char[] out = new char[(in.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < in.length; i += 3) {
            int b0 = in[i] & 0xff;
            int b1 = i + 1 < in.length ? in[i + 1] & 0xff : 0;
            int b2 = i + 2 < in.length ? in[i + 2] & 0xff : 0;
            out[o++] = ALPHABET[b0 >>> 2];
            out[o++] = ALPHABET[((b0 & 0x03) << 4) | (b1 >>> 4)];
            out[o++] = i + 1 < in.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >>> 6)] : '=';
            out[o++] = i + 2 < in.length ? ALPHABET[b2 & 0x3f] : '=';
        }
        return out;
    }
}
