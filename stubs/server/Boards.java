/*
 * The stand-in's web boards: on the page host (https://m-page.platform.example) the notice, show
 * today, FAQ and forum pages of the service named by client_id, the offerwall behind its sign-in
 * (/auth checks the npsn's token on Bolt's state and sends the browser on to redirect_uri), its
 * help page, the pages that banners show and lead to, and their .png images; on the web shop host
 * (https://shop.platform.example) the shop of a signed-in user, whose links hand the SDK a META
 * link or a link to open outside. Each page is made from its request and the seeded "service".
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.sun.net.httpserver.Headers;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

class Boards {

    static final String SHOP_LINK = "webshop://shop.mp.callalin.com?linktype=";
    static final String BANNER_IMAGE = "src/main/res/drawable/nxp_login_guest_normal.png";

    private final Bolt bolt;
    private final JsonObject service;

    Boards(Bolt bolt, JsonObject seed) {
        this.bolt = bolt;
        this.service = seed.getAsJsonObject("service");
    }

    /** The page of the path, or null when the path is none of the boards'. */
    StandInServer.Reply page(String path, Map<String, String> fields) throws IOException {
        if (path.startsWith("/banner/") && path.endsWith(".png")) {
            // a banner's image: a placeholder that the project ships (the server runs in the project's folder)
            return new StandInServer.Reply(200, "image/png", Files.readAllBytes(Paths.get(BANNER_IMAGE)));
        }
        if (path.startsWith("/banner/")) {
            String sn = path.substring("/banner/".length());
            return StandInServer.Reply.html(200, "<a href=\"/event/" + sn + "\"><div style=\"background:#3f6fb5;color:#fff;height:200px\">Banner " + sn + "</div></a>");
        }
        if (path.startsWith("/event/")) {
            return StandInServer.Reply.html(200, "<h1>Event " + path.substring("/event/".length()) + "</h1>");
        }
        if (path.equals("/offerwall")) {
            return offerwall(fields);
        }
        if (path.equals("/offerwall/help")) {
            return StandInServer.Reply.html(200, "<h1>Help</h1><p>Finish an offer to get its reward in the game.</p>");
        }
        if (!path.equals("/notice") && !path.equals("/today") && !path.equals("/faq") && !path.equals("/forum") && !path.equals("/auth")) {
            return null;
        }
        if (!Bolt.text(service, "serviceClientId").equals(fields.get("client_id"))) {
            return StandInServer.Reply.html(400, "<p>No such service.</p>");
        }
        String title = Bolt.text(service, "serviceTitle");
        switch (path) {
            case "/notice":
                return StandInServer.Reply.html(200, "<h1>Notices of " + title + "</h1><p>Welcome to " + title + ".</p>");
            case "/today":
                if (fields.get("gruopCode") == null) {
                    return StandInServer.Reply.html(400, "<p>No group.</p>");
                }
                return StandInServer.Reply.html(200, "<h1>Today in " + title + "</h1><p>News of group " + fields.get("gruopCode") + ".</p>");
            case "/faq":
                return StandInServer.Reply.html(200, "<h1>Frequently asked questions about " + title + "</h1>");
            case "/forum":
                if (fields.get("forum_id") == null) {
                    return StandInServer.Reply.html(400, "<p>No forum.</p>");
                }
                return StandInServer.Reply.html(200, "<h1>Forum " + fields.get("forum_id") + " of " + title + "</h1>");
            default:
                return auth(fields);
        }
    }

    /** Signs the npsn in on the pages with its token, then sends the browser to redirect_uri. */
    private StandInServer.Reply auth(Map<String, String> fields) {
        long npsn;
        try {
            npsn = Long.parseLong(fields.get("npsn"));
        } catch (NumberFormatException e) {
            npsn = 0;
        }
        String redirectUri = fields.get("redirect_uri");
        if (bolt.checkToken(npsn, fields.get("np_token")) != NXToyErrorCode.SUCCESS) {
            return StandInServer.Reply.html(401, "<p>Sign in first.</p>");
        }
        if (redirectUri == null || !redirectUri.startsWith("/")) {
            return StandInServer.Reply.html(400, "<p>No redirect.</p>");
        }
        return StandInServer.Reply.redirect(redirectUri);
    }

    /** The service's offers; a device that limits ad tracking (adid 0) can't have its offers tracked. */
    private StandInServer.Reply offerwall(Map<String, String> fields) {
        JsonObject offerwall = service.getAsJsonObject("offerwall");
        if (!Bolt.text(offerwall, "id").equals(fields.get("offerwall_id"))) {
            return StandInServer.Reply.html(404, "<p>No such offerwall.</p>");
        }
        String adid = fields.get("adid");
        String tracking = adid == null || adid.isEmpty() || adid.equals("0")
                ? "Ad tracking is limited on this device: offers can't be tracked."
                : "Offers are tracked for this device.";
        return StandInServer.Reply.html(200, "<h1>" + Bolt.text(offerwall, "title") + "</h1><p>" + tracking + "</p>"
                + "<p lang=\"" + fields.get("language") + "\">Offers for " + fields.get("country") + ":</p>"
                + "<a href=\"javascript:Offerwall.CallOnTargetGame('offergame','com.example.offergame')\">Install Offer Game</a>");
    }

    /** The shop of a signed-in user of the service: a META link per item and a link to its terms. */
    StandInServer.Reply shop(String path, Map<String, String> fields, Headers headers) throws UnsupportedEncodingException {
        if (path.equals("/terms")) {
            return StandInServer.Reply.html(200, "<h1>Terms of shop " + fields.get("shopId") + "</h1>");
        }
        if (!path.equals("/")) {
            return StandInServer.Reply.html(404, "<p>No such page.</p>");
        }
        if (!Bolt.text(service, "serviceId").equals(headers.getFirst("svcId"))) {
            return StandInServer.Reply.html(400, "<p>No such service.</p>");
        }
        Long npsn;
        try {
            npsn = Long.parseLong(headers.getFirst("npsn"));
        } catch (NumberFormatException e) {
            npsn = null;
        }
        boolean signedIn;
        synchronized (bolt) {
            signedIn = npsn != null && bolt.grants.containsKey(npsn);
        }
        if (!signedIn) {
            return StandInServer.Reply.html(401, "<p>Sign in first.</p>");
        }
        String shopId = fields.get("shopId");
        if (shopId == null || !fields.containsKey("market")) {
            return StandInServer.Reply.html(400, "<p>No shop.</p>");
        }
        String terms = "https://shop.platform.example/terms?shopId=" + shopId;
        return StandInServer.Reply.html(200, "<h1>Shop " + shopId + " (" + headers.getFirst("country") + ", " + headers.getFirst("locale") + ")</h1>"
                + "<a href=\"" + SHOP_LINK + "META&link=" + URLEncoder.encode("shop:" + shopId + ":gems100:" + fields.get("market"), "UTF-8") + "\">100 gems</a>"
                + "<a href=\"" + SHOP_LINK + "URL_SCHEME&link=" + URLEncoder.encode(terms, "UTF-8") + "\">Terms of the shop</a>");
    }
}
