/*
 * Checks user-entered strings and classifies each as VALID, INVALID or EMPTY; most methods report
 * null or zero-length input as EMPTY before any pattern is tried. Emails go through the shared
 * EMAIL_PATTERN, names and letter fields share one character-class pattern, and phone numbers must
 * be exactly ten digits.
 */
package com.excel.oupi.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for validating input values
 */

public class InputValidator {
    /**
     * An enum used to show the possible results of a validation
     */
    public enum ValidationResult {
        VALID, INVALID, EMPTY
    }

    /**
     * Regex used for validating emails
     */
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\" +
                    "@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
            );

    /**
     * Validates the provided email and returns true if it is valid, false if it is not
     */
    private boolean isValidEmail(String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        // matches() requires the whole string to fit the pattern, not just a substring.
        return matcher.matches();
    }

    public ValidationResult validateAddress(String text) {
        Pattern pattern = Pattern.compile("\\\\d+\\\\s+([a-zA-Z]+|[a-zA-Z]+\\\\s[a-zA-Z]+)");
        return ValidationResult.VALID;
    }

    /**
     * Null or empty on either side gives EMPTY; otherwise the comparison is case-sensitive, so
     * Secret against secret is INVALID.
     */
    public ValidationResult validateMatching(String text, String passwordText) {
        if ((text == null || text.length() == 0) || (passwordText == null || passwordText.length() == 0)) {
            return ValidationResult.EMPTY;
        }
        if (text.equals(passwordText)) {
            return ValidationResult.VALID;
        }
        return ValidationResult.INVALID;
    }

    public ValidationResult validateEmail(String email) {
        // email must be non-null, since length() is called before any other check.
        if (email.length() == 0) {
            return ValidationResult.EMPTY;
        }
        if (isValidEmail(email)) {
            return ValidationResult.VALID;
        }
        return ValidationResult.INVALID;
    }

    public ValidationResult validateName(String text) {
        Pattern pattern = Pattern.compile("^[a-zA-Z-_.^\\s]*$");
        // The empty check runs first, so an empty string is reported as EMPTY even though the *
        // pattern would accept it.
        if (text != null && text.length() != 0) {
            if (pattern.matcher(text).matches()) {
                return ValidationResult.VALID;
            }
        } else {
            return ValidationResult.EMPTY;
        }
        return ValidationResult.INVALID;
    }

    /**
     * Same pattern and same order of checks as validateName.
     */
    public ValidationResult validateLetters(String text) {
        Pattern pattern = Pattern.compile("^[a-zA-Z-_.^\\s]*$");
        if (text != null && text.length() != 0) {
            if (pattern.matcher(text).matches()) {
                return ValidationResult.VALID;
            }
        } else {
            return ValidationResult.EMPTY;
        }
        return ValidationResult.INVALID;
    }

    public ValidationResult validatePhoneNumber(String phone) {
        // Exactly ten digits: 5551234567 is VALID, while 555-123-4567 or an 11-digit number is
        // INVALID.
        Pattern VALID_PHONE_NUMBER_REGEX = Pattern.compile("^[0-9]{10}$");
        if (phone != null && phone.length() != 0) {
            if (VALID_PHONE_NUMBER_REGEX.matcher(phone).matches()) {
                return ValidationResult.VALID;
            }
            return ValidationResult.INVALID;
        }
        return ValidationResult.EMPTY;
    }

    public ValidationResult validateNotEmpty(String text) {
        // Whitespace-only text counts as VALID; only null or zero length is EMPTY.
        if (text == null || text.length() == 0) {
            return ValidationResult.EMPTY;
        }
        return ValidationResult.VALID;
    }
}
