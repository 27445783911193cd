/*
 * One Gson setup for CTK event JSON. The constructor builds a single Gson with an adapter for
 * org.json types, and both toJson and the nested Parser use that instance, so writing and parsing
 * share the same settings.
 */
package com.ixriza.ctk.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON of the CTK events. org.json values (JSONObject, JSONArray, JSONObject.NULL) are written as
 * the JSON they hold, and parsing keeps whole numbers as Long.
 */
public class JsonManager {

    private static final JsonManager instance = new JsonManager();

    private final Gson gson;
    private final Parser parser;

    public static JsonManager getInstance() {
        return instance;
    }

    private JsonManager() {
        // Writes an org.json value as raw JSON through jsonValue, using its toString text. For
        // example, a JSONObject holding a:1 inside a map is written as the nested object {"a":1},
        // not as a string or a dump of its fields.
        TypeAdapter<Object> orgJson = new TypeAdapter<Object>() {
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                if (value == null || JSONObject.NULL.equals(value)) {
                    // A null inside a map must still be written, whatever serializeNulls says.
                    boolean serializeNulls = out.getSerializeNulls();
                    out.setSerializeNulls(true);
                    out.nullValue();
                    out.setSerializeNulls(serializeNulls);
                } else {
                    out.jsonValue(value.toString());
                }
            }

            @Override
            public Object read(JsonReader in) {
                // Parser never reaches this, because it reads into Map<String, Object> and so
                // builds maps, lists, strings, numbers and booleans.
                throw new UnsupportedOperationException("org.json values are only written");
            }
        };
        // LONG_OR_DOUBLE makes a parsed 3 a Long and 3.5 a Double, where the default would give
        // 3.0. The hierarchy adapters also cover subclasses, while the class of JSONObject.NULL is
        // registered exactly.
        gson = new GsonBuilder()
                .disableHtmlEscaping()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .registerTypeHierarchyAdapter(JSONObject.class, orgJson)
                .registerTypeHierarchyAdapter(JSONArray.class, orgJson)
                .registerTypeAdapter(JSONObject.NULL.getClass(), orgJson)
                .create();
        parser = new Parser(gson);
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public Parser getParser() {
        return parser;
    }

    /**
     * Reads a JSON object into a mutable map.
     */
    public static class Parser {
        private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
        }.getType();

        private final Gson gson;

        private Parser(Gson gson) {
            this.gson = gson;
        }

        /**
         * A null input gives null; malformed JSON throws Gson's JsonSyntaxException.
         */
        public Map<String, Object> parse(String json) {
            return gson.fromJson(json, MAP_TYPE);
        }
    }
}
