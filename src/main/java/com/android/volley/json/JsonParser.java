/*
 * Holds one Gson instance that turns a JSON string into the given class.
 */
package com.android.volley.json;

import com.google.gson.Gson;

public class JsonParser<T extends JsonModel> {
    Gson gson;
    public JsonParser() {
        gson=new Gson();
    }

    public T fromJson(String jsonString,Class<T> t) {
        return gson.fromJson(jsonString,t);
    }

}
