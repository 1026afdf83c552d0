/*
 * Prepares header builders for JSON calls. The base set holds Accept, X-Requested-With and a
 * User-Agent derived from the application name, and the OAuth set adds a bearer Authorization
 * header.
 */
package com.jalverex.webservices.factory;

import com.jalverex.webservices.builder.HeaderBuilder;

public class HeaderBuilderFactory {

    public static HeaderBuilder createDefaultBaseHeaderBuilder(String applicationName) {
        HeaderBuilder headerBuilder = new HeaderBuilder();

        headerBuilder.add("Accept", "application/json");
        headerBuilder.add("X-Requested-With", "XMLHttpRequest");
        headerBuilder.add("User-Agent", HeaderBuilder.Values.userAgent(applicationName));

        return headerBuilder;
    }

    public static HeaderBuilder createDefaultOAuthHeaderBuilder(String applicationName, String accessToken) {
        // Starting from the base builder means the OAuth headers always include every base header.
        HeaderBuilder headerBuilder = createDefaultBaseHeaderBuilder(applicationName);

        headerBuilder.add("Authorization", HeaderBuilder.Values.bearer(accessToken));

        return headerBuilder;
    }
}
