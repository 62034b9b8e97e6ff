/*
 * Lists four remote controller buttons plus a none value, each carrying a numeric id, and supplies
 * a display label for each.
 */
package com.evravik.noralighting.enums;

/**
 * Remote controller button configuration
 */
public enum RemoteButtons {

    /**
     * Ids are 1 to 4 for the buttons and 0 for NO_BUTTON, so an id differs from ordinal(), where
     * NO_BUTTON is 4.
     */
    BUTTON_1(1), BUTTON_2(2), BUTTON_3(3), BUTTON_4(4), NO_BUTTON(0);

    private final int id;

    RemoteButtons (int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * NO_BUTTON falls through to "No button"; a null argument throws NullPointerException at the
     * switch.
     */
    public static String getButtonLabel(RemoteButtons button){
        switch (button) {
            case BUTTON_1:
                return "Button 1";
            case BUTTON_2:
                return "Button 2";
            case BUTTON_3:
                return "Button 3";
            case BUTTON_4:
                return "Button 4";
            default:
                return "No button";
        }
    }
}
