/*
 * Wraps a single boolean, fixed at construction and read through getValue.
 */
package com.app.lib.framework;

public class FlagHolder2 {
    private boolean value;

    public boolean getValue() {
        return value;
    }

    public FlagHolder2(boolean value) {
        this.value = value;
    }
}
