/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding. Text becomes Base64
 * ciphertext and back again. Each call builds a fresh Cipher from the key, and the login-password
 * helpers use the class's fixed key.
 */
package app.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，密钥取key的UTF-8前8个字节，密文为标准Base64）
 */
public class DESUtils {

	// 登录密码使用的固定密钥
	private static final String LOGIN_KEY = "YOUR_LOGIN_KEY";

	/**
	 * 加密
	 * @param data 明文（UTF-8）
	 * @param key 密钥
	 * @return Base64密文
	 */
	public static String encrypt(String data, String key) throws Exception {
		// PKCS5 pads the UTF-8 bytes to the next multiple of 8, so 5 bytes become 8 and 8 bytes
		// become 16.
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * 解密，密文不是合法的Base64或与密钥不符时抛出异常
	 * @param data Base64密文
	 * @param key 密钥
	 * @return 明文（UTF-8）
	 */
	public static String decrypt(String data, String key) throws Exception {
		// Surrounding whitespace, such as a trailing newline, is trimmed before Base64 decoding.
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data.trim()));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String DesEncreptForLoginPassword(String data) throws Exception {
		return encrypt(data, LOGIN_KEY);
	}

	public static String DesDecreptForLoginPassword(String data) throws Exception {
		return decrypt(data, LOGIN_KEY);
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// Arrays.copyOf truncates the key to 8 bytes or pads it with zero bytes, so keys that
		// differ only after their eighth byte encrypt the same way.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}
}
