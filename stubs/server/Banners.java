/*
 * The stand-in's banners on the Bolt API host (/sdk/getBannerList.nx, /sdk/incrBannerClickCount.nx):
 * the banners of each group come from seed.json ("banners", by group number), the clicks on each
 * banner are counted in memory by group code ("1" starting banners, "0" the ending banner of
 * "service"), banner and click type (0 image, 1 button).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Banners {

    /** The seeded banners of each group, by group number as text. */
    private final JsonObject groups;
    private final int endingBannerSn;
    /** Clicks by groupCode:sn:type. */
    final Map<String, Integer> clicks = new HashMap<>();

    Banners(JsonObject seed) {
        groups = seed.getAsJsonObject("banners");
        endingBannerSn = seed.getAsJsonObject("service").getAsJsonObject("endingBanner").get("sn").getAsInt();
    }

    /** The group's banners; a group with none has an empty list. */
    JsonObject getBannerList(JsonObject request) {
        if (!request.has("group")) {
            return Bolt.failure(Bolt.BAD_REQUEST, "No banner group is given.");
        }
        JsonArray banners = groups.has(request.get("group").getAsString())
                ? groups.getAsJsonArray(request.get("group").getAsString()).deepCopy() : new JsonArray();
        JsonObject result = new JsonObject();
        result.add("bannerList", banners);
        return Bolt.success(result);
    }

    JsonObject incrBannerClickCount(JsonObject request) {
        String groupCode = Bolt.text(request, "groupCode");
        int sn = request.has("sn") ? request.get("sn").getAsInt() : -1;
        int type = request.has("type") ? request.get("type").getAsInt() : -1;
        boolean known = "0".equals(groupCode) ? sn == endingBannerSn : "1".equals(groupCode) && isStartingBanner(sn);
        if (!known || (type != 0 && type != 1)) {
            return Bolt.failure(Bolt.BAD_REQUEST, "No such banner or click type.");
        }
        clicks.merge(groupCode + ":" + sn + ":" + type, 1, Integer::sum);
        return Bolt.success(new JsonObject());
    }

    private boolean isStartingBanner(int sn) {
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            for (JsonElement banner : group.getValue().getAsJsonArray()) {
                if (banner.getAsJsonObject().get("sn").getAsInt() == sn) {
                    return true;
                }
            }
        }
        return false;
    }
}
