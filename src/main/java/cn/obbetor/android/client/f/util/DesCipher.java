/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text made by the nested codec. encrypt turns the string into platform-default bytes,
 * ciphers them and Base64-encodes the result; decrypt runs the same steps backwards, so both sides
 * must share the key and the IV field.
 */
package cn.obbetor.android.client.f.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private static byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };// 定义IV，8个字节长度
															// 必须与加密的IV一致，否则解密失败

	/**
	 * 采用的DES加密解密，其中密钥长度一定要是8个字节，否则会报java.security.
	 * InvalidKeyException: Wrong key size的错误
	 */
	public static String decrypt(String data, String key) throws Exception {
		Base64Codec codec = new Base64Codec();
		byte[] byteMi = codec.decode(data);
		IvParameterSpec zeroIv = new IvParameterSpec(IV);
		// getBytes uses the platform default charset, so it is the byte count, not the character
		// count, that must be eight.
		SecretKeySpec key1 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key1, zeroIv);
		// doFinal removes the PKCS5 padding; data not made with the same key and IV can fail the
		// padding check and throw.
		byte decryptedData[] = cipher.doFinal(byteMi);

		// Built with the platform default charset, matching data.getBytes() in encrypt.
		return new String(decryptedData);
	}

	/**
	 * 采用的DES加密解密，其中密钥长度一定要是8个字节，否则会报java.security.
	 * InvalidKeyException: Wrong key size的错误
	 */
	public static String encrypt(String data, String key) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(IV);
		SecretKeySpec key1 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key1, zeroIv);
		// PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 cipher bytes and an
		// 8-byte input gives 16.
		byte encryptedData[] = cipher.doFinal(data.getBytes());
		// Example: 8 cipher bytes make two full groups plus a two-byte tail, so the text is 12
		// characters ending in one '='.
		String byteMi = Base64Codec.encode(encryptedData);
		return byteMi;
	}

	/**
	 * BASE64编码解码
	 */
	public static class Base64Codec {

		public static String encode(byte[] buf) {
			int size = buf.length;
			StringBuffer sb = new StringBuffer(buf.length * 3 / 2);
			int end = size - 3;
			int k = 0;
			int groupCount = 0;

			// Takes whole three-byte groups; end = size - 3 keeps k + 2 inside the array. Example:
			// "Man" (77, 97, 110) packs to 0x4D616E, whose 6-bit slices 19, 22, 5, 46 give "TWFu".
			while (k <= end) {
				int temp = (buf[k] & 0xff) << 16 | (buf[k + 1] & 0xff) << 8
						| buf[k + 2] & 0xff;

				sb.append(ALPHABET[(temp >> 18) & 0x3f]);
				sb.append(ALPHABET[(temp >> 12) & 0x3f]);
				sb.append(ALPHABET[(temp >> 6) & 0x3f]);
				sb.append(ALPHABET[temp & 0x3f]);
				k += 3;

				// 每输出15组插入一个空格
				if (groupCount++ >= 14) {
					groupCount = 0;
					sb.append(" ");
				}
			}

			// Two leftover bytes give three characters plus one '=', one leftover byte gives two
			// plus "=="; with none left, as for empty input, nothing is added.
			if (k == size - 2) {
				int temp = (buf[k] & 0xff) << 16 | (buf[k + 1] & 0xff) << 8;

				sb.append(ALPHABET[(temp >> 18) & 0x3f]);
				sb.append(ALPHABET[(temp >> 12) & 0x3f]);
				sb.append(ALPHABET[(temp >> 6) & 0x3f]);
				sb.append("=");
			} else if (k == size - 1) {
				int temp = (buf[k] & 0xff) << 16;

				sb.append(ALPHABET[(temp >> 18) & 0x3f]);
				sb.append(ALPHABET[(temp >> 12) & 0x3f]);
				sb.append("==");
			}
			return sb.toString();
		}

		public static byte[] decode(String s) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				decodeTo(s, bos);
			} catch (IOException e) {
				throw new RuntimeException();
			}

			byte[] decodedBytes = bos.toByteArray();

			try {
				bos.close();
			} catch (IOException ex) {
				System.err.println("Error while decoding BASE64: "
						+ ex.toString());
			}
			return decodedBytes;
		}

		private static void decodeTo(String s, OutputStream dos)
				throws IOException {
			int i = 0;

			int len = s.length();
			while (true) {
				// Whitespace and control characters are skipped only between four-character
				// groups, which matches where encode puts its spaces.
				while (i < len && s.charAt(i) <= ' ')
					i++;
				if (i == len)
					break;
				// Needs four characters from i; a shorter tail makes charAt throw
				// StringIndexOutOfBoundsException. '=' counts as 0 here.
				int tri = (decodeChar(s.charAt(i)) << 18)
						+ (decodeChar(s.charAt(i + 1)) << 12)
						+ (decodeChar(s.charAt(i + 2)) << 6)
						+ (decodeChar(s.charAt(i + 3)));
				dos.write((tri >> 16) & 255);
				// Padding in the third place means one data byte, in the fourth two; decoding
				// stops there and ignores anything after.
				if (s.charAt(i + 2) == '=')
					break;
				dos.write((tri >> 8) & 255);
				if (s.charAt(i + 3) == '=')
					break;
				dos.write(tri & 255);
				i += 4;
			}
		}

		/**
		 * Maps a character to its 6-bit index in ALPHABET, e.g. 'a' gives 97 - 97 + 26 = 26; any
		 * other character throws.
		 */
		private static int decodeChar(char c) {
			if (c >= 'A' && c <= 'Z')
				return c - 65;
			else if (c >= 'a' && c <= 'z')
				return c - 97 + 26;
			else if (c >= '0' && c <= '9')
				return c - 48 + 26 + 26;
			else {
				switch (c) {
				case '+':
					return 62;
				case '/':
					return 63;
				case '=':
					return 0;
				default:
					throw new RuntimeException("unexpected code: " + c);
				}
			}
		}

		private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();
	}
}
