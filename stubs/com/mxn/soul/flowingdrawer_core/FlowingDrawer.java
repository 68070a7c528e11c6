/*
 * Stand-in for the FlowingDrawer library (com.mxn.soul:flowingdrawer-core), which no registry
 * reachable here serves. It is a plain DrawerLayout, without the flowing animation, offering only
 * the members the app calls; its menu is the child laid out with layout_gravity="start".
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openMenu() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }

    public boolean isMenuVisible() {
        return isDrawerOpen(GravityCompat.START);
    }

    /**
     * 0 locks the menu closed; any other mode lets the user open it.
     */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }
}
