/*
 * Returns the MD5 digest of a string as exactly 32 lowercase hex characters.
 */
package com.syvotec.huoqing.NetRequestGroup.Encryption;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5(String input) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		// getBytes() uses the platform default charset, so non-ASCII input hashes in that
		// encoding.
		digest.update(input.getBytes());
		byte[] result = digest.digest();// 获取字节数组
		BigInteger bigInt = new BigInteger(1, result);
		String code = bigInt.toString(16);
		// 判断code长度是否为32位
		int codeLength = 32 - code.length();
		for (int i = 0; i < codeLength; i++) {
			code = "0" + code;
		}
		return code;
	}
}
