package com.evvetia.app.models;

/** How the app knows a network's password. */
public class AccessPointProfile {
    public enum Type {
        SYSTEM, MANUAL, AUTO
    }
}
