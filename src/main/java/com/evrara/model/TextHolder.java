/*
 * Keeps one string that is set in the constructor and only read afterward.
 */
package com.evrara.model;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
