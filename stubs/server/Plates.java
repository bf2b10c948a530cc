/*
 * The stand-in's plates on the Bolt API host (/sdk/getPlate.nx, /sdk/getGameInfo.nx): the plates
 * of each locale and group and the game's information come from seed.json ("plates"); the service
 * info hands the plates of every locale on, as the client caches them.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Plates {

    static final int NO_SUCH_PLATE = 2160;

    /** The seeded plates by locale code, each a list of {group, title, items}. */
    private final JsonObject basePlates;
    private final JsonObject gameInfo;

    Plates(JsonObject seed) {
        JsonObject plates = seed.getAsJsonObject("plates");
        basePlates = plates.getAsJsonObject("basePlates");
        gameInfo = plates.getAsJsonObject("gameInfo");
    }

    /** The plate of the request's group in its locale. */
    JsonObject getPlate(JsonObject request) {
        String locale = Bolt.text(request, "locale");
        if (basePlates.has(locale)) {
            for (JsonElement element : basePlates.getAsJsonArray(locale)) {
                JsonObject plate = element.getAsJsonObject();
                if (plate.get("group").getAsInt() == request.get("group").getAsInt()) {
                    JsonObject result = new JsonObject();
                    result.add("title", plate.get("title"));
                    result.add("items", plate.get("items").deepCopy());
                    return Bolt.success(result);
                }
            }
        }
        return Bolt.failure(NO_SUCH_PLATE, "This menu is not available.");
    }

    JsonObject getGameInfo() {
        return Bolt.success(gameInfo.deepCopy());
    }

    /** A successful service info answer gets result.basePlates. */
    JsonObject withBasePlates(JsonObject serviceInfoAnswer) {
        if (serviceInfoAnswer.has("result")) {
            serviceInfoAnswer.getAsJsonObject("result").add("basePlates", basePlates.deepCopy());
        }
        return serviceInfoAnswer;
    }
}
