// Stands in for the Zoho WMS library's HttpDataWraper: the service's JSON to and from Hashtable/ArrayList.
package com.zoho.wms.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class HttpDataWraper {

    /** Parses JSON into Hashtable (objects, null members left out), ArrayList, String, Boolean or a Number. */
    public static Object getObject(String json) {
        return convert(new JsonParser().parse(json));
    }

    /** Writes a Hashtable/ArrayList/value as JSON. */
    public static String getString(Object object) {
        return new Gson().toJson(object);
    }

    private static Object convert(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Hashtable<String, Object> table = new Hashtable<>();
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                Object value = convert(member.getValue());
                if (value != null) {
                    table.put(member.getKey(), value);
                }
            }
            return table;
        }
        if (e.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(convert(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String n = p.getAsString();
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return p.getAsDouble();
            }
            long l = p.getAsLong();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        return p.getAsString();
    }
}
