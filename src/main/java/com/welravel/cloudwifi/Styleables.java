package com.welravel.cloudwifi;

/**
 * The styleable attribute array that the bottom menu reads.
 */
public final class Styleables {

    /**
     * Set once in the static block and holds a single element. The reference is final, but any
     * caller can still overwrite that element.
     */
    public static final int[] activitySwitcher;

    static {
        activitySwitcher = new int[]{R.attr.activeTab};
    }
}
