/*
 * Keeps small string settings in one private SharedPreferences file. It also encrypts strings with
 * AES-GCM using a key held in the Android keystore, so callers can store the output of encrypt and
 * later pass it to decrypt. The key is created on first use under a fixed alias and reused after
 * that. Both encrypt and decrypt return an empty string instead of throwing.
 */
package com.zalravia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 本地保存的登录信息等（一个SharedPreferences文件）
 */
public class CommonUtils {

	private static final String PREFS_NAME = "common_info";

	private static final String KEY_STORE = "AndroidKeyStore";

	private static final String KEY_ALIAS = "common_info";

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的值，没有时返回默认值
	 */
	public static String getValueOfSharedPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	/**
	 * 保存一个值（立即写入）
	 */
	public static void addToSharedPreferences(Context context, String key, String value) {
		// commit writes synchronously before returning; its boolean result is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 用系统密钥库中的密钥加密（IV在前，Base64），失败时返回空串
	 */
	public static String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// The cipher picks a fresh IV on init. It is placed in front of the ciphertext, which
			// ends with the GCM tag, so decrypt can recover it from the same string.
			byte[] iv = cipher.getIV();
			byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密encrypt的结果，空串或无法解密时返回空串
	 */
	public static String decrypt(String value) {
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 12 bytes are read as the IV and the tag as 128 bits, matching what encrypt
			// writes. Input shorter than 12 bytes, such as an empty string, throws and yields "".
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the keystore key under KEY_ALIAS, or generates one limited to GCM without padding.
	 * If that alias is removed, a new key is made and earlier output fails authentication, so
	 * decrypt returns "".
	 */
	private static SecretKey getKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		keyStore.load(null);
		if (keyStore.containsAlias(KEY_ALIAS)) {
			return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}
}
