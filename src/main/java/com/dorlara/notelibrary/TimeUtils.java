/*
 * Formats a Date as text in the default locale, always 19 characters long.
 */
package com.dorlara.notelibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，结果用作新笔记的文件名（日期与时间之间是空格，时间里不用冒号）。
 */
class TimeUtils {

    public static String format(Date date) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(date);
    }
}
