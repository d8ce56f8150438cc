/*
 * A plain holder read inside its package: the constructor sets the name, icon and id, and builtIn
 * is set afterwards; nothing here reads the flags.
 */
package com.norsato.android.stickerlibrary;

/**
 * One category of the sticker picker's navigation list: its name, its list icon and its id.
 */
public class Sticker {

    String name;
    int iconResId;
    int id;
    boolean builtIn;
    /**
     * Shows the "new" badge on the category's row.
     */
    boolean newBadge;

    public Sticker(String name, int iconResId, int id) {
        this.name = name;
        this.iconResId = iconResId;
        this.id = id;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
