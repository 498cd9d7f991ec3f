package com.android.volley.json;

import com.google.a.e;

public class JsonParser<T extends JsonModel<T>> {
    e gson;
    public JsonParser() {
        gson=new e();
    }

    public T fromJson(String jsonString,Class<T> t) {
        // The target class is passed explicitly since the generic type is not available at
        // runtime.
        return gson.a(jsonString,t);
    }

}
