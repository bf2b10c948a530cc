/*
 * Wraps one lazily built Gson instance for converting objects to and from JSON text, and registers
 * adapters so org.json JSONObject values pass through Gson by way of their string form. The shared
 * instance writes null fields explicitly and leaves HTML-sensitive characters such as < and =
 * unescaped.
 */
package com.callalin.core.util;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil {

	private static Gson gson;

	public static String toJsonString( Object object ) {
		return sharedGson().toJson( object );
	}

	public static String toJsonString( Object object, Type typeOfSrc ) {
		return sharedGson().toJson( object, typeOfSrc );
	}

	public static < T > T fromObject( String jsonString, Class< T > classzz ) {
		return sharedGson().fromJson( jsonString , classzz );
	}

	public static < T > T fromObject( String jsonString, Type type ) {
		return sharedGson().fromJson( jsonString , type );
	}

	/**
	 * Returns null, after logging, when the text parses to something other than a JSON object or
	 * fails to parse.
	 */
	public static JsonObject fromJsonString( String jsonStr ) {
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = null;
		try {
			JsonElement jsonElement = jsonParser.parse( jsonStr );
			if (jsonElement.isJsonObject() && !jsonElement.isJsonNull()) {
				jsonObject = jsonElement.getAsJsonObject();
			} else {
				ToyLog.e( "Not json String or json String is null : " + jsonStr );
			}
		} catch (JsonParseException e) {
			ToyLog.e( "Fail Json Parsing : " + jsonStr );
		}

		return jsonObject;
	}

	/**
	 * Double-checked lazy build under the class lock; every caller after the first reuses the same
	 * instance.
	 */
	private static Gson sharedGson() {
		if (gson != null) {
			return gson;
		}

		synchronized (NXJsonUtil.class) {
			if (gson == null) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
				gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
				gsonBuilder.disableHtmlEscaping();
				gsonBuilder.serializeNulls();
				gson = gsonBuilder.create();
				return gson;
			}
		}

		return gson;
	}

	public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
		/**
		 * Reparses the object's text into an ArrayMap with a plain Gson and lets the context
		 * serialize that map; any failure yields an empty JSON object instead.
		 */
		public JsonElement serialize( JSONObject src, Type typeOfSrc, JsonSerializationContext context ) {
			JsonElement jsonEs = null;
			try {
				String jsonString = src.toString();
				Type type = new TypeToken <ArrayMap< String, Object >>(){}.getType();
				ArrayMap<String, Object> arrayMap =  new Gson().fromJson( jsonString, type );
				jsonEs = context.serialize(arrayMap);
			} catch ( Exception e) {
				jsonEs = context.serialize( new ArrayMap< String, Object >() );
			}

			return jsonEs;
		}
	}

	public static class JSONObjectDeserializer implements JsonDeserializer <JSONObject> {
		/**
		 * Rebuilds the JSONObject from the element's JSON text, falling back to an empty
		 * JSONObject when org.json rejects it.
		 */
		public JSONObject deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext ctx ) throws JsonParseException {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject( json.toString() );
			} catch ( JSONException e ) {
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}
	}
}
