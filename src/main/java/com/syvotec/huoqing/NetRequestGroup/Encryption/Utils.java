/*
 * Request-signing helpers: a Unix-seconds timestamp string and the sorted, '&'-joined form of
 * key=value pairs.
 */
package com.syvotec.huoqing.NetRequestGroup.Encryption;

import java.util.Arrays;

public class Utils {
	//获取当前时间戳
	public static String time(){
		// Zero-padded to at least 10 digits.
		return String.format("%010d", System.currentTimeMillis() / 1000);
	}

	/**请求参数排序（sort）
	 * */
	public static String sort(String[] sortArg) {
		// Sorts the caller's array in place in String.compareTo order, before trimming. An empty
		// array gives "".
		Arrays.sort(sortArg); // 对arg元素进行按字节排序
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sortArg.length; ++i) {
			if (i == sortArg.length - 1) {
				sb.append(sortArg[i].trim());
			}else
				sb.append(sortArg[i].trim() + "&");
		}
		return sb.toString();
	};
}
