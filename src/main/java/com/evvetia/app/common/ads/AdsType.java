/*
 * Lists the ad placement kinds; toString returns each one's lowercase tag rather than the constant
 * name.
 */
package com.evvetia.app.common.ads;

public enum AdsType {
    ENTRY("entry"), SPLASH("splash"),
    APP_WALL("app_wall"), BANNER("banner"),
    POPUP("popup");

    private String tag;

    AdsType(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return tag;
    }
}
