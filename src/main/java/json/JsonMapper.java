package json;

import com.google.gson.Gson;

/**
 * Turns objects into JSON and back, by field name.
 */
public class JsonMapper {
    private final Gson gson = new Gson();

    public Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
