/*
 * Holds a single String, fixed at construction and returned unchanged by getValue.
 */
package com.app.lib.framework;

public class StringHolder2 {
    private String value;

    public String getValue() {
        return value;
    }

    public StringHolder2(String value) {
        this.value = value;
    }
}
