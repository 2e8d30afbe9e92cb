/*
 * Holds a boolean flag with an int index; both are set only by the constructor and then read
 * through getters.
 */
package com.app.lib.framework;

public class BoolIntHolder2 {
    private boolean enabled;
    private int index;

    public boolean isEnabled() {
        return enabled;
    }

    public int getIndex() {
        return index;
    }

    public BoolIntHolder2(boolean enabled, int index) {
        this.enabled = enabled;
        this.index = index;
    }
}
