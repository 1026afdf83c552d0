/*
 * Holds shared SimpleDateFormat patterns, two of them public: ITALIAN_DATE_FORMAT renders
 * day/month/year, and EGEA_WS_DATE_FORMAT renders an ISO-style timestamp with seconds and a zone
 * offset. Each pattern is bound to the device locale read once when the class loads.
 * SimpleDateFormat is not thread-safe, so concurrent callers sharing these instances need their
 * own synchronization.
 */
package com.jalverex.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    private static final DateFormat LOGGING_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final DateFormat SHORT_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());
    private static final DateFormat MYSQL_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    public static final DateFormat EGEA_WS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
    private static final DateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    public static final DateFormat ITALIAN_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final DateFormat TIME_FORMAT_SECOND = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static final DateFormat FRIENDLY_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
}
