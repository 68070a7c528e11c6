package com.solvoza.volumeinnotification;

/**
 * Class to hold status id
 */
public class StatusIcon {
    /**
     * Drawable resource id, set once in the constructor.
     */
    public final int resId;

    public StatusIcon(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return this.resId;
    }
}
