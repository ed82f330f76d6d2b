/*
 * Encrypts parameter strings with a fixed shared DES key and returns the ciphertext as uppercase
 * hex. The key and cipher are set up once per instance in the constructor. toStringJCE converts
 * the text to bytes, runs one doFinal and hex-encodes the result.
 */
package com.valvalio.appclient.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口参数的DES加密（DES/ECB/PKCS5Padding，UTF-8），密文以大写十六进制表示，
 * 可直接拼入URL。后台用同一密钥解密。
 */
public class DesUtils {

	/** 与后台约定的密钥（DES取前8个字节） */
	static final String KEY = "valvalio";
	static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * Cipher objects keep internal state, so one instance should not be used by several threads at
	 * once.
	 */
	private final Cipher encryptCipher;

	public DesUtils() {
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
			encryptCipher = Cipher.getInstance(TRANSFORMATION);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES不可用", e);
		}
	}

	/**
	 * 加密一个参数值，例如 "25" 得16位十六进制串；null 按 "" 处理。
	 */
	public String toStringJCE(String value) {
		byte[] plain = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
		try {
			// PKCS5 padding always adds at least one byte, so an 8-byte input becomes 16 bytes,
			// which is 32 hex characters.
			return toHex(encryptCipher.doFinal(plain));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("加密失败", e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask keeps only four bits after the sign-extended shift: byte -85 (0xAB) gives
			// 10 and 11, written as "AB".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
