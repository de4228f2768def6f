package com.nd.commplatform.pay.ui;

/**
 * Same rules as InputChecker except the minimum password length is 6 instead of 7.
 */
class StrictInputChecker {

    public static final int RESULT_OK              = 0;
    public static final int RESULT_EMPTY           = -1;
    public static final int RESULT_TOO_SHORT       = -2;
    public static final int RESULT_BAD_CHARS       = -3;
    public static final int RESULT_MULTIPLE_AT     = -4;
    public static final int RESULT_BAD_START       = -5;
    public static final int RESULT_BAD_END         = -6;

    public static final int MIN_ACCOUNT_LENGTH     = 4;
    public static final int MAX_ACCOUNT_LENGTH     = 70;
    public static final int MIN_PASSWORD_LENGTH    = 6;
    public static final int MAX_PASSWORD_LENGTH    = 12;
    public static final int MAX_NICK_LENGTH        = 10;

    public static int checkAccountStrict(String account) {
        int result = RESULT_OK;
        // Trimmed first; null input throws.
        account = account.trim();

        if (account.length() == 0) {
            result = RESULT_EMPTY;
        }
        else {
            int at = account.indexOf('@');
            // Without '@' only lowercase letters and digits are accepted, 4 to 70 chars.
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
                // Lowercased so mixed-case addresses pass the character test.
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
                    // Differing first and last '@' positions mean more than one '@'.
                    if (at != account.lastIndexOf('@')) {
                        result = RESULT_MULTIPLE_AT;
                    }
                    else {
                        char first = account.charAt(0);
                        char last = account.charAt(account.length() - 1);
                        // Start checked before end; only one of the two codes is ever returned.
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

    public static int checkPasswordStrict(String password) {
        int result = RESULT_OK;
        password = password.trim();

        if (password.length() == 0) {
            result = RESULT_EMPTY;
        }
        else {
            int length = password.length();
            // A 6-character password passes here but fails InputChecker.checkPassword.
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

    public static int checkNickLengthStrict(String nick) {
        int result = RESULT_OK;
        nick = nick.trim();

        if (nick.length() == 0) {
            result = RESULT_EMPTY;
        }
        else if (nick.length() > MAX_NICK_LENGTH) {
            // RESULT_TOO_SHORT also signals a nickname longer than 10.
            result = RESULT_TOO_SHORT;
        }

        return result;
    }
    
}
