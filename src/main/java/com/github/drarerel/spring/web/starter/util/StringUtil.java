/*
 * Null-safe trimming of leading and trailing whitespace.
 */
package com.github.drarerel.spring.web.starter.util;

public class StringUtil {

    /**
     * 去除首尾空白, null stays null
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
