/*
 * Builds strings of random decimal digits from one shared Random, drawing each digit
 * independently, so leading zeros are kept and a digits value of 0 gives an empty string.
 */
package com.syvotec.huoqing.tools;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtils {
    private static final Random random = new Random();

    // 指定位数的随机数字串（可以 0 开头）
    public static String getRandomNum(int digits) {
        StringBuilder builder = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }
}
