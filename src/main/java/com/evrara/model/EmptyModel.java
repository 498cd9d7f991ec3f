/*
 * Declares no fields, so Gson maps any JSON object onto it without storing keys; all instances
 * compare equal.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

public class EmptyModel implements JsonModel {

    @Override
    public int compareTo(Object another) {
        return compareValue((EmptyModel) another);
    }

    public int compareValue(EmptyModel another) {
        return 0;
    }
}
