/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds the accounts in memory: verification codes (printed to the
 * console instead of being mailed or texted), sign-up, password reset, log-in tokens and log-out
 * (userManage/*). Passwords are kept as the MD5 hex the app sends (HashUtil.encode).
 */
package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps every account, verification code and log-in token in static maps that live only as long as
 * the process. reset() empties all three maps and restarts user ids at 10001. install() must run
 * before the userManage endpoints answer, and seedDemo() adds the demo account under the MD5 of
 * its password, so log-in compares hash against hash. A code stays valid until a successful
 * register or resetPwd removes it, and login compares the stored hash with the one sent ignoring
 * case.
 */
final class Accounts {
    static final String DEMO_ACCOUNT = "demo@example.com";
    static final String DEMO_PASSWORD = "demo123";

    static final class User {
        final String account;
        final String userId;
        volatile String pwd;

        User(String account, String userId, String pwd) {
            this.account = account;
            this.userId = userId;
            this.pwd = pwd;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** account -> the last code sent to it. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** appToken -> account. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_USER_ID = new AtomicInteger(10001);

    static void install() {
        Http.add("userManage/queryVerCode", false, Accounts::queryVerCode);
        Http.add("userManage/register", false, Accounts::register);
        Http.add("userManage/resetPwd", false, Accounts::resetPwd);
        Http.add("userManage/login", false, Accounts::login);
        Http.add("userManage/loginOut", true, Accounts::loginOut);
    }

    static void seedDemo() {
        add(DEMO_ACCOUNT, md5(DEMO_PASSWORD));
    }

    static void reset() {
        USERS.clear();
        CODES.clear();
        TOKENS.clear();
        NEXT_USER_ID.set(10001);
    }

    static User add(String account, String pwdMd5) {
        User user = new User(account, String.valueOf(NEXT_USER_ID.getAndIncrement()), pwdMd5);
        USERS.put(account, user);
        return user;
    }

    static User user(String account) {
        return account == null ? null : USERS.get(account);
    }

    static String accountOf(String token) {
        return TOKENS.get(token);
    }

    static String verificationCode(String account) {
        return CODES.get(account);
    }

    /** type 1 = e-mail, 2 = phone (areaCode + number, as the app sends it). */
    private static Http.Reply queryVerCode(Http.Call call) {
        String account = call.str("account");
        if (account == null || account.isEmpty()) {
            return Http.fail(400, "Account is empty");
        }
        String code = Http.randomDigits(6);
        CODES.put(account, code);
        String channel = "1".equals(call.str("type")) ? "e-mail" : "SMS";
        Http.log("verification code for " + account + ": " + code + " (sent by " + channel + ")");
        return Http.ok(null);
    }

    private static Http.Reply register(Http.Call call) {
        String account = call.str("account");
        String pwd = call.str("pwd");
        if (account == null || account.isEmpty() || pwd == null || pwd.isEmpty()) {
            return Http.fail(400, "Account or password is empty");
        }
        if (!checkCode(account, call.str("code"))) {
            return Http.fail(105, "Wrong verification code");
        }
        if (USERS.containsKey(account)) {
            return Http.fail(106, "Account already registered");
        }
        add(account, pwd);
        CODES.remove(account);
        return Http.ok(null);
    }

    private static Http.Reply resetPwd(Http.Call call) {
        String account = call.str("account");
        String pwd = call.str("pwd");
        if (account == null || pwd == null || pwd.isEmpty()) {
            return Http.fail(400, "Account or password is empty");
        }
        if (!checkCode(account, call.str("code"))) {
            return Http.fail(105, "Wrong verification code");
        }
        User user = USERS.get(account);
        if (user == null) {
            return Http.fail(107, "Account not registered");
        }
        user.pwd = pwd;
        CODES.remove(account);
        return Http.ok(null);
    }

    private static Http.Reply login(Http.Call call) {
        User user = user(call.str("account"));
        String pwd = call.str("pwd");
        if (user == null || pwd == null || !user.pwd.equalsIgnoreCase(pwd)) {
            return Http.fail(104, "Wrong account or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.account);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("appToken", token);
        data.put("userId", user.userId);
        data.put("account", user.account);
        return Http.ok(data);
    }

    private static Http.Reply loginOut(Http.Call call) {
        TOKENS.remove(call.str("appToken"));
        return Http.ok(null);
    }

    private static boolean checkCode(String account, String code) {
        String sent = CODES.get(account);
        return sent != null && sent.equals(code);
    }

    static String md5(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
