/*
 * Wraps one boolean that is set by the constructor and only read afterwards.
 */
package com.app.lib.framework;

public class FlagHolder {
    private boolean value;

    public boolean getValue() {
        return value;
    }

    public FlagHolder(boolean value) {
        this.value = value;
    }
}
