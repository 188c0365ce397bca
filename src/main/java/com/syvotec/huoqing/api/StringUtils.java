/*
 * Treats null or zero-length as empty; whitespace-only strings count as content.
 */
package com.syvotec.huoqing.api;

/**
 * 对字符串操作的工具类
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() <= 0;
    }
}
