/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file holds what the profile screen reads and changes: the user's info
 * with the head picture (uploaded as Base64, served back under head/), the language, the password,
 * the SMS credit left, and feedback (printed on the console). It also serves the plain web pages
 * of the app's WebUrls (/yms/...) and the APK files of app upgrades (app/*.apk).
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Profiles {
    static final String DEFAULT_HEAD = "head/default.png";

    /** account -> the SMS alarm messages it may still send; the SMS store adds what is bought. */
    static final Map<String, Integer> SMS_COUNTS = new ConcurrentHashMap<>();
    /** account -> the path of its head picture. */
    private static final Map<String, String> HEADS = new ConcurrentHashMap<>();
    /** path -> the uploaded picture. */
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static final Map<String, String> LANGUAGES = new ConcurrentHashMap<>();

    static void install() {
        SMS_COUNTS.clear();
        HEADS.clear();
        PICTURES.clear();
        LANGUAGES.clear();
        Http.add("userManage/getUserInfo", true, Profiles::getUserInfo);
        Http.add("userManage/modifyUserInfo", true, Profiles::modifyUserInfo);
        Http.add("userManage/changePwd", true, Profiles::changePwd);
        Http.add("userManage/getRemainderSmsCount", true,
                call -> Http.ok(Map.of("remainderSmsCount", SMS_COUNTS.getOrDefault(call.account, 0))));
        Http.add("feedback/addFeedback", true, Profiles::addFeedback);
    }

    /** The e-mail of an e-mail account, else the phone number (areaCode + number). */
    private static Http.Reply getUserInfo(Http.Call call) {
        Accounts.User user = Accounts.user(call.account);
        boolean email = user.account.contains("@");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", Long.parseLong(user.userId));
        data.put("headImg", HEADS.getOrDefault(user.account, DEFAULT_HEAD));
        data.put(email ? "email" : "phoneNum", user.account);
        return Http.ok(data);
    }

    /** head: the picture as Base64, served at a new path each time; language: en or zh. */
    private static Http.Reply modifyUserInfo(Http.Call call) {
        String head = call.str("head");
        if (head != null) {
            byte[] picture;
            try {
                picture = Base64.getMimeDecoder().decode(head);
            } catch (IllegalArgumentException e) {
                return Http.fail(400, "Bad picture");
            }
            String path = "head/" + Http.randomString(12) + ".jpg";
            PICTURES.put(path, picture);
            HEADS.put(call.account, path);
            Http.log("head picture of " + call.account + ": " + path + " (" + picture.length + " bytes)");
        }
        String language = call.str("language");
        if (language != null) {
            LANGUAGES.put(call.account, language);
            Http.log("language of " + call.account + ": " + language);
        }
        return Http.ok(null);
    }

    /** pwd: the old password, newPwd: the new one (both MD5 hex). */
    private static Http.Reply changePwd(Http.Call call) {
        Accounts.User user = Accounts.user(call.account);
        String newPwd = call.str("newPwd");
        if (newPwd == null || newPwd.isEmpty()) {
            return Http.fail(400, "Password is empty");
        }
        if (!user.pwd.equalsIgnoreCase(call.str("pwd"))) {
            return Http.fail(108, "Wrong old password");
        }
        user.pwd = newPwd;
        return Http.ok(null);
    }

    private static Http.Reply addFeedback(Http.Call call) {
        Http.log("feedback from " + call.account + " (" + call.str("platform") + " " + call.str("version") + "): "
                + call.str("content"));
        return Http.ok(null);
    }

    /** GET: a web page under /yms/, a head picture or an APK under the API base; 404 for anything else. */
    static void get(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = path.startsWith(Http.BASE) ? path.substring(Http.BASE.length()) : "";
        if (path.startsWith("/yms/")) {
            String name = path.substring(5);
            Http.log("page " + path + "?" + ex.getRequestURI().getQuery());
            String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                    + "<a href=\"tel:+15550100\">+1 555 0100</a> "
                    + "<a href=\"mailto:service@mail.example\">service@mail.example</a></body></html>";
            Http.send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (file.equals(DEFAULT_HEAD)) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.fillOval(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            Http.send(ex, 200, "image/png", out.toByteArray());
        } else if (PICTURES.containsKey(file)) {
            Http.send(ex, 200, "image/jpeg", PICTURES.get(file));
        } else if (file.startsWith("app/") && file.endsWith(".apk")) {
            Http.log("download " + path);
            Http.send(ex, 200, "application/vnd.android.package-archive", apk(file));
        } else {
            Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The APK file served at app/<version>.apk. */
    static byte[] apk(String file) {
        return ("stand-in " + file).getBytes(StandardCharsets.UTF_8);
    }
}
