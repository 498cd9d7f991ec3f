package com.android.volley.json;

/**
 * Every model class parsed from JSON must be comparable to its own type.
 */
public interface JsonModel<T> extends Comparable<T> {
}
