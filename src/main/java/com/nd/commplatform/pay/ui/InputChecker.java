/*
 * Validates account, password and nickname strings and returns one of the RESULT_ codes. Checks
 * run in this order: empty after trimming, length range, allowed characters, then for accounts
 * with '@' the count of '@' and the first and last characters. Each method trims its argument
 * first, so a null argument throws NullPointerException. RESULT_TOO_SHORT is also returned for
 * values that are too long.
 */
package com.nd.commplatform.pay.ui;

class InputChecker {

    public static final int RESULT_OK              = 0;
    public static final int RESULT_EMPTY           = -1;
    public static final int RESULT_TOO_SHORT       = -2;
    public static final int RESULT_BAD_CHARS       = -3;
    public static final int RESULT_MULTIPLE_AT     = -4;
    public static final int RESULT_BAD_START       = -5;
    public static final int RESULT_BAD_END         = -6;

    /**
     * Lengths are counted after trimming, so "  ab  " is 2 characters and fails the minimum of 4.
     */
    public static final int MIN_ACCOUNT_LENGTH     = 4;
    public static final int MAX_ACCOUNT_LENGTH     = 70;
    public static final int MIN_PASSWORD_LENGTH    = 7;
    public static final int MAX_PASSWORD_LENGTH    = 12;
    public static final int MAX_NICK_LENGTH        = 10;

    /**
     * Accounts without '@' must be 4 to 70 lowercase ASCII letters or digits and are not
     * lowercased first, so "User1" gives RESULT_BAD_CHARS while "user1" passes.
     */
    public static int checkAccount(String account) {
        int result = RESULT_OK;
        account = account.trim();

        if (account.length() == 0) {
            result = RESULT_EMPTY;
        }
        else {
            int at = account.indexOf('@');
            if (at < 0) {
                int length = account.length();
                if (length < MIN_ACCOUNT_LENGTH || length > MAX_ACCOUNT_LENGTH) {
                    result = RESULT_TOO_SHORT;
                }
                else for (int i = 0; i < length; i++) {
                    char c = account.charAt(i);
                    if (
                        (c < '0' || c > '9') &&
                        (c < 'a' || c > 'z')
                    ) {
                        result = RESULT_BAD_CHARS;
                        break;
                    }
                }
            }
            else {
                account = account.toLowerCase();
                int length = account.length();
                if (length < MIN_ACCOUNT_LENGTH || length > MAX_ACCOUNT_LENGTH) {
                    result = RESULT_TOO_SHORT;
                }
                else for (int i = 0; i < length; i++) {
                    char c = account.charAt(i);
                    if (
                        (c < '0' || c > '9') &&
                        (c < 'a' || c > 'z') &&
                        c != '-' &&
                        c != '_' &&
                        c != '@' &&
                        c != '.'
                    ) {
                        result = RESULT_BAD_CHARS;
                        break;
                    }
                }

                if (result == RESULT_OK) {
                    if (at != account.lastIndexOf('@')) {
                        result = RESULT_MULTIPLE_AT;
                    }
                    else {
                        char first = account.charAt(0);
                        char last = account.charAt(account.length() - 1);
                        if (first == '-' ||
                            first == '_' ||
                            first == '@' ||
                            first == '.'
                        ) {
                            result = RESULT_BAD_START;
                        }
                        else if (last == '-' ||
                                last == '_' ||
                                last == '@' ||
                                last == '.'
                        ) {
                            result = RESULT_BAD_END;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Passwords must be 7 to 12 ASCII letters of either case or digits after trimming: "abc123"
     * (6) gives RESULT_TOO_SHORT, "abc 1234" gives RESULT_BAD_CHARS for the inner space,
     * "abc12345" passes.
     */
    public static int checkPassword(String password) {
        int result = RESULT_OK;
        password = password.trim();

        if (password.length() == 0) {
            result = RESULT_EMPTY;
        }
        else {
            int length = password.length();
            if (length < MIN_PASSWORD_LENGTH || length > MAX_PASSWORD_LENGTH) {
                result = RESULT_TOO_SHORT;
            }
            else for (int i = 0; i < length; i++) {
                char c = password.charAt(i);
                // 密码中只能有数字和字母
                if (
                    (c < '0' || c > '9') &&
                    (c < 'a' || c > 'z') &&
                    (c < 'A' || c > 'Z')
                ) {
                    result = RESULT_BAD_CHARS;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only length is limited, not characters: a nickname of 11 characters after trimming gives
     * RESULT_TOO_SHORT, while 10 passes.
     */
    public static int checkNickLength(String nick) {
        int result = RESULT_OK;
        nick = nick.trim();

        if (nick.length() == 0) {
            result = RESULT_EMPTY;
        }
        else if (nick.length() > MAX_NICK_LENGTH) {
            result = RESULT_TOO_SHORT;
        }

        return result;
    }
    
}
