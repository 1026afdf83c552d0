package com.jalverex.common.validators;

import java.util.regex.Pattern;

/**
 * Checks that a text has the form of an email address: local part, "@", a domain with a dot.
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private final String email;

    public EmailValidator(String email) {
        this.email = email;
    }

    public boolean validate() {
        return email != null && EMAIL.matcher(email).matches();
    }
}
