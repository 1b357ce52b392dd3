package com.raltalor.purple.android.kiosk;

/**
 * The bus the kiosk reports its events on (issue downloads, issues opened, the kiosk shown), and
 * the flags it sets about the user.
 */
public interface KioskEventBus {

    void post(Object event);

    void setFlag(String name, boolean value);
}
