package com.evvetia.app.common.event;

import de.greenrobot.event.EventBus;

/** The bus that the app's screens post their events on. */
public class WifiEventBus {
    private static final EventBus BUS = new EventBus();

    public static EventBus get() {
        return BUS;
    }
}
