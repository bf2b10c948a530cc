/*
 * The stand-in's page host (https://m-page.platform.example): the web pages that the SDK shows in
 * its WebViews or the browser: the NX web login through a third party (a form that signs in an
 * outside account and sends the browser back to the SDK's redirect URI with a one-time token and
 * state), a channel user's agreement to play with his channel account, and the real-name
 * authentication of an NX ID that needs it.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Page {

    private final Bolt bolt;
    private final Boards boards;

    Page(Bolt bolt, Boards boards) {
        this.bolt = bolt;
        this.boards = boards;
    }

    StandInServer.Reply handle(String method, String path, String query, byte[] body) throws IOException {
        Map<String, String> fields = form("POST".equals(method) ? new String(body, StandardCharsets.UTF_8) : query);
        StandInServer.Reply board = boards.page(path, fields);
        if (board != null) {
            return board;
        }
        if (path.equals("/channeling/agree")) {
            return channelingAgree(method, fields);
        }
        if (path.equals("/nxk/realname-auth")) {
            return realNameAuthentication(fields);
        }
        if (!path.equals("/nxk/tpa-login")) {
            return StandInServer.Reply.html(404, "<p>No such page.</p>");
        }
        Integer memType = serviceLoginType(fields.get("service"));
        String redirectUri = fields.get("redirect_uri");
        if (memType == null || redirectUri == null) {
            return StandInServer.Reply.html(400, "<p>Unknown service or no redirect.</p>");
        }
        String account = fields.get("account");
        if (!"POST".equals(method) || account == null || account.isEmpty()) {
            return StandInServer.Reply.html(200, "<form method=\"post\">"
                    + "<input type=\"hidden\" name=\"service\" value=\"" + fields.get("service") + "\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirectUri + "\">"
                    + "<input name=\"account\"><button>Log in</button></form>");
        }
        String[] tokenAndState = bolt.issueTpaLogin(memType, account);
        return StandInServer.Reply.redirect(redirectUri + "?token=" + URLEncoder.encode(tokenAndState[0], "UTF-8")
                + "&state=" + URLEncoder.encode(tokenAndState[1], "UTF-8"));
    }

    /** A channel's user agrees to bring his account to the game. */
    private StandInServer.Reply channelingAgree(String method, Map<String, String> fields) {
        String userID = fields.get("userID");
        if (userID == null || fields.get("memType") == null) {
            return StandInServer.Reply.html(400, "<p>No account.</p>");
        }
        if (!"POST".equals(method)) {
            return StandInServer.Reply.html(200, "<form method=\"post\">"
                    + "<input type=\"hidden\" name=\"memType\" value=\"" + fields.get("memType") + "\">"
                    + "<input type=\"hidden\" name=\"userID\" value=\"" + userID + "\">"
                    + "<button>Agree</button></form>");
        }
        bolt.agreeChanneling(Integer.parseInt(fields.get("memType")), userID);
        return StandInServer.Reply.html(200, "<p>Agreed. Go back to the game.</p>");
    }

    /** The page that the SDK posts a sealed code to: the user confirms who he is. */
    private StandInServer.Reply realNameAuthentication(Map<String, String> fields) {
        String code = fields.get("enc");
        boolean confirmed = "yes".equals(fields.get("confirm"));
        if (code == null || !bolt.realNameAuthentication(code, confirmed)) {
            return StandInServer.Reply.html(400, "<p>The code is not valid.</p>");
        }
        if (confirmed) {
            return StandInServer.Reply.html(200, "<p>Authenticated. Log in again in the game.</p>");
        }
        return StandInServer.Reply.html(200, "<form method=\"post\">"
                + "<input type=\"hidden\" name=\"enc\" value=\"" + code + "\">"
                + "<input type=\"hidden\" name=\"confirm\" value=\"yes\">"
                + "<button>Confirm</button></form>");
    }

    private static Integer serviceLoginType(String service) {
        if ("google".equals(service)) {
            return NXToyLoginType.LoginTypeGoogle.getValue();
        } else if ("facebook".equals(service)) {
            return NXToyLoginType.LoginTypeFaceBook.getValue();
        } else if ("naver".equals(service)) {
            return NXToyLoginType.LoginTypeNaver.getValue();
        }
        return null;
    }

    static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }
}
