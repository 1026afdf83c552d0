package com.jalverex.webservices.gson;

import com.jalverex.common.util.DateUtils;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * Dates in the egea web service format, written in UTC.
 */
public class GsonUTCDateAdapter extends GsonDateAdapter {

    public GsonUTCDateAdapter() {
        super(utc());
    }

    private static DateFormat utc() {
        final DateFormat format = (DateFormat) DateUtils.EGEA_WS_DATE_FORMAT.clone();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
