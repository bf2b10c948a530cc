/*
 * The stand-in's SNS answers on the Bolt API host (/sdk/snsConnect.nx, /sdk/snsDisconnect.nx,
 * /sdk/getFriends.nx): the provider accounts (memType, memID) linked to each npsn, kept in memory,
 * the seeded ones from seed.json ("sns") being other players'. A provider account links to one npsn
 * only. The providers can't be asked for a user's friends here, so the friends of an npsn are the
 * other players who linked an account of a provider that it linked too; they are given page by
 * page, the token being the position of the next page.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Sns {

    static final int NOT_CONNECTED = 2103;

    private static final class Link {
        long npsn;
        int memType;
        String memID;
        String name;
    }

    private final Bolt bolt;
    /** Every link, in the order it was made, by memType + ":" + memID. */
    private final Map<String, Link> links = new LinkedHashMap<>();

    Sns(Bolt bolt, JsonObject seed) {
        this.bolt = bolt;
        for (JsonElement element : seed.getAsJsonObject("sns").getAsJsonArray("links")) {
            JsonObject seeded = element.getAsJsonObject();
            Link link = new Link();
            link.npsn = seeded.get("npsn").getAsLong();
            link.memType = seeded.get("memType").getAsInt();
            link.memID = seeded.get("memID").getAsString();
            link.name = seeded.get("name").getAsString();
            links.put(link.memType + ":" + link.memID, link);
        }
    }

    JsonObject connect(JsonObject request, long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return Bolt.notSignedIn();
        }
        String memID = Bolt.text(request, "memID");
        if (memID.isEmpty() || Bolt.text(request, "accessToken").isEmpty()) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The provider account is missing.");
        }
        int memType = request.get("memType").getAsInt();
        Link link = links.get(memType + ":" + memID);
        Bolt.Account signedIn = bolt.accounts.get(memType + ":" + memID);
        if (link != null && link.npsn != npsn || signedIn != null && signedIn.npsn != 0 && signedIn.npsn != npsn) {
            return Bolt.failure(NXToyErrorCode.USING_NPSN_USER.getCode(), "This SNS account is connected to another game account.");
        }
        Link own = linkOf(npsn, memType);
        if (own != null) {
            // one account of a provider per npsn: the new one takes the old one's place
            links.remove(memType + ":" + own.memID);
        }
        link = new Link();
        link.npsn = npsn;
        link.memType = memType;
        link.memID = memID;
        link.name = memID;
        links.put(memType + ":" + memID, link);
        return Bolt.success(new JsonObject());
    }

    JsonObject disconnect(JsonObject request, long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return Bolt.notSignedIn();
        }
        int memType = request.get("memType").getAsInt();
        Link own = linkOf(npsn, memType);
        if (own == null) {
            return Bolt.failure(NOT_CONNECTED, "No account of this SNS is connected.");
        }
        links.remove(memType + ":" + own.memID);
        return Bolt.success(new JsonObject());
    }

    /** A page of the friends through the npsn's links, of the request's memType or of all. */
    JsonObject getFriends(JsonObject request, long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return Bolt.notSignedIn();
        }
        int size;
        int from;
        try {
            size = request.get("size").getAsInt();
            String token = Bolt.text(request, "token");
            from = token.isEmpty() ? 0 : Integer.parseInt(token);
        } catch (RuntimeException e) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The size or the token is not right.");
        }
        if (size < 1 || from < 0) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The size or the token is not right.");
        }
        boolean oneType = request.has("memType");
        int memType = oneType ? request.get("memType").getAsInt() : 0;
        if (oneType && linkOf(npsn, memType) == null) {
            return Bolt.failure(NOT_CONNECTED, "No account of this SNS is connected.");
        }
        List<Link> friends = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.npsn != npsn && (!oneType || link.memType == memType) && linkOf(npsn, link.memType) != null) {
                friends.add(link);
            }
        }
        JsonArray page = new JsonArray();
        for (Link friend : friends.subList(Math.min(from, friends.size()), Math.min(from + size, friends.size()))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("memType", friend.memType);
            entry.addProperty("memID", friend.memID);
            entry.addProperty("name", friend.name);
            entry.addProperty("npSN", friend.npsn);
            page.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("friends", page);
        boolean hasNext = from + size < friends.size();
        result.addProperty("nextToken", hasNext ? String.valueOf(from + size) : "");
        result.addProperty("hasNext", hasNext);
        return Bolt.success(result);
    }

    private Link linkOf(long npsn, int memType) {
        for (Link link : links.values()) {
            if (link.npsn == npsn && link.memType == memType) {
                return link;
            }
        }
        return null;
    }
}
