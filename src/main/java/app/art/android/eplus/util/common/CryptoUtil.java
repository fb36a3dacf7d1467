/*
 * DES in CBC mode with PKCS5 padding, using one fixed IV for both directions, plus a hand-written
 * Base64 codec for the cipher text. encryptDes encrypts the string's default-charset bytes and
 * Base64-encodes the result. decryptDes Base64-decodes and reverses that, so a round trip works
 * only with the same key string and the same platform charset.
 */
package app.art.android.eplus.util.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * 解密，data为Base64文本
     */
    public static String decryptDes(String data, String key)
            throws Exception {
        Base64Codec base64decoder = new Base64Codec();
        byte[] bytes = base64decoder.decode(data);
        // This is the same ivBytes that encryptDes uses, because CBC decryption needs the IV that
        // was used to encrypt.
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        // The key string's default-charset bytes become the DES key.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // doFinal removes the PKCS5 padding and throws when that padding is invalid, which a wrong
        // key usually causes.
        byte[] retByte = cipher.doFinal(bytes);
        return new String(retByte);
    }

    /**
     * Shared by both methods, so changing it makes earlier cipher texts undecryptable.
     */
    private static byte[] ivBytes = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * 加密，返回Base64文本
     */
    public static String encryptDes(String data, String key)
            throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] bytes = cipher.doFinal(data.getBytes());
        // The encoded text may hold a space after every 60 chars, which decode skips.
        return Base64Codec.encode(bytes);
    }


    public static class Base64Codec {
        private static final char[] alphabet =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                        .toCharArray();

        /**
         * 编码
         */
        public static String encode(byte[] bytes) {
            int i;
            int b;
            int b0;
            int b1;
            int b2;
            int b3;
            int end = bytes.length;
            StringBuffer sb = new StringBuffer(end * 3 / 2);

            // end becomes length-3, the last index where a full 3-byte group can start. b counts
            // groups for the spacing below.
            for (i = 0, end = end - 3, b = i; i <= end; ) {
                b0 = bytes[i++] & 0xff;
                b1 = bytes[i++] & 0xff;
                b2 = bytes[i++] & 0xff;
                // Packs three bytes into 24 bits, then emits four 6-bit indexes. For example,
                // bytes 77, 97, 110 ("Man") give 19, 22, 5, 46, which is "TWFu".
                b3 = (b0 << 16) | (b1 << 8) | b2;
                sb.append(alphabet[(b3 >> 18) & 0x3f]);
                sb.append(alphabet[(b3 >> 12) & 0x3f]);
                sb.append(alphabet[(b3 >> 6) & 0x3f]);
                sb.append(alphabet[b3 & 0x3f]);

                // Insert a space after every 15 groups
                if (b++ >= 14) {
                    // b is 14 on the 15th group, so a space follows every 60 chars, always at a
                    // 4-char boundary where decodeToStream skips it.
                    b = 0;
                    sb.append(' ');
                }
            }

            // Two bytes are left when i stopped at end+1. For example, 5 bytes give end 2 and i 3,
            // so the last two bytes become three chars plus "=".
            if (0 + end + 1 == i) {
                b0 = bytes[i++] & 0xff;
                b1 = bytes[i++] & 0xff;
                b3 = (b0 << 16) | (b1 << 8);
                sb.append(alphabet[(b3 >> 18) & 0x3f]);
                sb.append(alphabet[(b3 >> 12) & 0x3f]);
                sb.append(alphabet[(b3 >> 6) & 0x3f]);
                sb.append("=");
            } else if (0 + end + 2 == i) {
                // One byte is left when i is end+2. For example, 4 bytes give end 1 and i 3,
                // producing two chars plus "==". An empty array matches neither branch and yields
                // "".
                b0 = bytes[i++] & 0xff;
                b3 = b0 << 16;
                sb.append(alphabet[(b3 >> 18) & 0x3f]);
                sb.append(alphabet[(b3 >> 12) & 0x3f]);
                sb.append("==");
            }

            return sb.toString();
        }

        /**
         * Inverse of the alphabet: 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, digits to 52-61, '+' to
         * 62 and '/' to 63. '=' maps to 0 so padded groups still sum, and any other char throws.
         */
        private static int decodeChar(char ch) {
            if ((ch >= 'A') && (ch <= 'Z')) {
                return ch - 65;
            }
            if ((ch >= 'a') && (ch <= 'z')) {
                return ch - 97 + 26;
            }
            if ((ch >= '0') && (ch <= '9')) {
                return ch - 48 + 26 + 26;
            }
            switch (ch) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
            }
            throw new RuntimeException("unexpected code: " + ch);
        }

        /**
         * 解码
         */
        public static byte[] decode(String s) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                decodeToStream(s, bos);
            } catch (IOException e) {
                // The stream is in memory, so this only converts the checked exception, and its
                // message is dropped.
                throw new RuntimeException();
            }

            byte[] decodedBytes = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException ex) {
                System.err
                        .println("Error while decoding BASE64: " + ex.toString());
            }
            return decodedBytes;
        }

        private static void decodeToStream(String s, OutputStream out)
                throws IOException {
            int i = 0;
            int len = s.length();

            while (true) {
                // Skips spaces and control chars only between 4-char groups. Whitespace inside a
                // group reaches decodeChar and throws.
                while ((i < len) && (s.charAt(i) <= ' ')) {
                    i++;
                }

                if (i == len) {
                    break;
                }

                // Rebuilds the 24-bit value from four chars. If fewer than four non-skipped chars
                // remain, charAt throws StringIndexOutOfBoundsException.
                int tri =
                        (decodeChar(s.charAt(i)) << 18) +
                                (decodeChar(s.charAt(i + 1)) << 12) +
                                (decodeChar(s.charAt(i + 2)) << 6) +
                                (decodeChar(s.charAt(i + 3)));

                out.write((tri >> 16) & 255);
                // A '=' in third place means the group held one byte, and in fourth place two.
                // Decoding stops there, so anything after the padding is ignored.
                if (s.charAt(i + 2) == '=') {
                    break;
                }
                out.write((tri >> 8) & 255);
                if (s.charAt(i + 3) == '=') {
                    break;
                }
                out.write(tri & 255);

                i += 4;
            }
        }
    }

}
