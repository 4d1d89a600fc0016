package com.evvetia.app.common.event;

/** Asks the screen to do what the user asked for elsewhere. */
public class PerformUserActionEvent {
    public enum UserAction {
        REFRESH
    }

    public final UserAction action;

    public PerformUserActionEvent(UserAction action) {
        this.action = action;
    }
}
