/*
 * Wraps one int that the constructor sets and getValue only reads.
 */
package com.app.lib.framework;

public class IntHolder {
    private int value;

    public int getValue() {
        return value;
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
