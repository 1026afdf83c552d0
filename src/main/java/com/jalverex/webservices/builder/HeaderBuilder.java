/*
 * Accumulates HTTP header pairs in a map; a repeated key overwrites the earlier value.
 */
package com.jalverex.webservices.builder;

import java.util.HashMap;
import java.util.Map;

public class HeaderBuilder {

    public static final class Values {

        public static String bearer(String token) {
            return "Bearer " + token;
        }

        public static String userAgent(final String appName) {
            // No space is inserted, so "App" gives "App(Linux; Android)".
            return appName + "(Linux; Android)";
        }

    }

    private Map<String, String> headers = new HashMap<>();

    public HeaderBuilder add(final String key, final String value) {
        headers.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // Returns the live map, so later add calls change it too.
        return headers;
    }

}
