/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS5 padding, turning any key string into
 * a 32-character key by padding it with '0' or cutting it. The byte-array encrypt and decrypt
 * methods do the cipher work. The String overloads wrap them with UTF-8 and Base64 (no line
 * breaks). The one-argument overloads use the class-wide key. Failures are printed and become a
 * null result instead of being thrown.
 */
package com.syvotec.huoqing.NetRequestGroup.Encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
	/**
	 * Class-wide key: a 32-character lowercase hex MD5 digest, so createKey uses it unchanged as
	 * 32 bytes.
	 */
	private static final String password = Md5Utils.md5("AES_PASSPHRASE_PLACEHOLDER");
	///AES加密
	private static final String CipherMode = "AES/ECB/PKCS5Padding";
	/**生成密钥（不足32位补0，超出截断）*/
    private static SecretKeySpec createKey(String str) {
        // Null is treated as an empty string so the padding loop below still runs.
        String keyStr =str == null ? "" : str;
        StringBuffer sb = new StringBuffer(32);
        sb.append(keyStr);
        // Example: key "abc" becomes "abc" followed by 29 '0' characters. Length is counted in
        // chars, not bytes, so a non-ASCII char makes the UTF-8 key longer than 32 bytes. AES
        // rejects that length in init, and the callers catch it and return null.
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        byte[] data = null;
        try{
        	data = sb.toString().getBytes("utf-8");
        }
        catch(UnsupportedEncodingException e)
        {
        	e.printStackTrace();
        }
        return new SecretKeySpec(data, "AES");
    }
    
    //加密
    public static byte[] encrypt(byte[] data, String key) {
        try {
        	// Key and Cipher are built fresh on each call, so no cipher state is kept between
        	// calls.
        	SecretKeySpec keySpec = createKey(key);
            Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // doFinal adds padding, so 5 input bytes give 16 output bytes and 16 give 32.
            return cipher.doFinal(data);
        }
        catch (Exception e){
			e.printStackTrace();
		}
        return null;
    }
    //加密
    public static String encrypt(String str, String key) {
        byte[] data = null;
        try {
            // A null str throws here and leaves data null, which the byte overload then turns into
            // a null result.
            data = str.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        data = encrypt(data, key);
        if (data == null) return null;
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
    public static String encrypt(String str) {
        byte[] data = null;
        try {
            data = str.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the class key, so only the one-argument decrypt(String) reads this result back.
        data = encrypt(data, password);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    //解密
    public static byte[] decrypt(byte[] data, String key){
        try{
        	SecretKeySpec keySpec = createKey(key);
        	Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // doFinal checks and strips the padding; input whose length is not a multiple of 16
            // throws here and gives null.
            return cipher.doFinal(data);
        }
        catch (Exception e){
        	e.printStackTrace();
        }
        return null;
    }
    //解密
    public static String decrypt(String str, String key) {
        byte[] data = null;
        try {
            // If decoding throws, data stays null and the decrypt call below returns null.
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        data = decrypt(data, key);
        if (data == null) return null;
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch(UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return text;
    }
    public static String decrypt(String str) {
        byte[] data = null;
        try {
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must use the same key as the one-argument encrypt(String).
        data = decrypt(data, password);
        if (data == null) return null;
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

	/** 字节数组转16进制字符串 */
    public static String byte2hex(byte[] b) {
        // Each byte becomes two hex digits, so the buffer is sized to twice the length.
        StringBuffer sb = new StringBuffer(b.length * 2);
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps a negative byte to 0..255, so -1 gives "ff" rather than a
            // sign-extended "ffffffff". Values below 16 get a leading '0', so {10,-1} ends as
            // "0AFF".
            tmp = (Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }

    /** 16进制字符串转字节数组 */
    private static byte[] hex2byte(String str) {
        if (str == null) {
            return new byte[0];
        }
        if (str.length() < 2) {
            return new byte[0];
        }
        str = str.toLowerCase();
        // An odd last character is dropped: "abc" gives one byte, 0xab. A non-hex pair makes
        // parseInt throw NumberFormatException.
        int l = str.length() / 2;
        int tmp = 0;
        byte[] result = new byte[l];
        for (int n = 0; n < l; n++) {
            tmp = Integer.parseInt(str.substring(n * 2, n * 2 + 2), 16);
            // The cast stores values above 127 as negative bytes, e.g. "ff" gives -1.
            result[n] = (byte) (tmp & 0xff);
        }
        return result;
    }

}
