package app.device;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorlara.filemanager.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance. Only
     * formatDateSafe reads it.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * 格式化输出目录和文件列表中显示的时间
     */
    public static String formatDate(Date date) {
        // A new formatter is created per call, so no formatter state is shared between threads.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    private static DateFormat getThreadDateFormat() {
        return dateFormatHolder.get();
    }

    /**
     * Units are converted in place inside the conditions, so the branch order matters. The steps
     * are minutes, hours, days, weeks, months of 30 days, then years of 12 months. For example, 60
     * days is 8.57 weeks, which is at least one 30-day month, so it becomes 8.57*7/30 = 2 months. A date in the
     * future gives accessFileTime0.
     */
    public static String formatTimeAgo(Context context, long date) {
        // 计算与当前时间相差多久(分钟)
        float timeDiff = (System.currentTimeMillis() - date) / (60 * 1000f);

        if (timeDiff < 0) {
            return context.getString(R.string.accessFileTime0);
        }else if (timeDiff < 1) {
            return context.getString(R.string.accessFileTime1);
        } else if (timeDiff < 60) {
            return (int) timeDiff + context.getString(R.string.accessFileTime60);
        } else if ((timeDiff /= 60f) < 24) {
            return (int) timeDiff + context.getString(R.string.accessFileTimeHour);
        } else if ((timeDiff /= 24f) < 7) {
            return (int) timeDiff + context.getString(R.string.accessFileTimeDay);
        } else if ((timeDiff /= 7f) * 7 / 30 < 1) {
            return (int) timeDiff + context.getString(R.string.accessFileTimeWeek);
        } else if ((timeDiff = (timeDiff * 7) / 30) < 12) {
            return (int) timeDiff + context.getString(R.string.accessFileTimeMonth);
        } else {
            return (int) (timeDiff / 12) + context.getString(R.string.accessFileTimeYear);
        }
    }

    /**
     * 格式化输出视频或音频文件的播放时间
     *
     * @return :01:08:50或00:19:10
     */
    public static String formatDuration(long duration) {
        // Example: 4130000 ms is 1 h, 8 min and 50 s, giving "01:08:50". Hours of 100 or more
        // print with more digits.
        long hourLong = duration / (60 * 60 * 1000);
        long minuteLong = (duration - hourLong * 60 * 60 * 1000) / (60 * 1000);
        long secondLong = (duration - hourLong * 60 * 60 * 1000 - minuteLong
                * 60 * 1000) / 1000;

        DecimalFormat decimalFormat = new DecimalFormat("00");
        String hourString = decimalFormat.format(hourLong);
        String minuteString = decimalFormat.format(minuteLong);
        String secondString = decimalFormat.format(secondLong);
        return hourString + ":" + minuteString + ":" + secondString;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date d) {
        String resultStr = "";
        SimpleDateFormat m = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        resultStr = m.format(d);
        return resultStr;
    }
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTimeForFile(Date d) {
        String resultStr = "";
        // Uses dashes in place of the space and colons, so the result can be used in a file name.
        SimpleDateFormat m = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        resultStr = m.format(d);
        return resultStr;
    }

    public static String formatDateSafe(Date date) {
        DateFormat df = getThreadDateFormat();
        return df.format(date);
    }
}
