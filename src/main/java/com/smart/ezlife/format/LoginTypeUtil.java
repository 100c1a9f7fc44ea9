package com.smart.ezlife.format;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells an e-mail account from a phone account.
 */
public class LoginTypeUtil {

    /**
     * Returns 1 for an e-mail address and 2 for anything else that holds no '@', which callers
     * treat as a phone number and check for digits themselves. Empty input, or input with an '@'
     * that is no valid address, returns 0.
     */
    public static int getLoginType(String account) {
        if (TextUtils.isEmpty(account)) {
            return 0;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            return 1;
        }
        if (account.contains("@")) {
            return 0;
        }
        return 2;
    }
}
