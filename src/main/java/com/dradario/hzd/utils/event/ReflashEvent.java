/*
 * Wraps a single boolean flag that is set in the constructor and can be read or overwritten
 * through its getter and setter.
 */
package com.dradario.hzd.utils.event;

public class ReflashEvent {

    boolean isreflash;

    public ReflashEvent(boolean isreflash) {
        this.isreflash = isreflash;
    }

    public boolean isreflash() {
        return isreflash;
    }

    public void setIsreflash(boolean isreflash) {
        this.isreflash = isreflash;
    }
}
