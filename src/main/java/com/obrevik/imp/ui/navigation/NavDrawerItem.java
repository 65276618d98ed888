/*
 * Value object for one navigation drawer row; NavDrawerListAdapter reads its title and icon when
 * binding, and a null icon clears the row's image.
 */
package com.obrevik.imp.ui.navigation;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: its title and its (possibly null) icon.
 */
public class NavDrawerItem {

    private final String title;
    private final Drawable icon;

    public NavDrawerItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
