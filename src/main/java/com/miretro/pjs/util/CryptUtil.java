/*
 * Decrypts Base64 AES text with the key in C and checks signatures, which are the MD5 of the JSON
 * text followed by that same key.
 */
package com.miretro.pjs.util;

import android.util.Base64;

import com.miretro.pjs.C;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密、验签
 */
public class CryptUtil {

	/**
	 * Base64编码的AES/ECB/PKCS5Padding密文解密为UTF-8文本，失败返回null
	 */
	public static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(C.KEY.getBytes("US-ASCII"), "AES"));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 签名为 json + KEY 的MD5
	 */
	public static boolean checkSign(String sign, String json) {
		return stringToMD5(json + C.KEY).equals(sign);
	}

	/**
	 * 小写十六进制MD5
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as "ff" and
				// a digest always gives 32 hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
