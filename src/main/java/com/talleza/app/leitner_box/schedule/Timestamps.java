package com.talleza.app.leitner_box.schedule;

/**
 * The stamp of pending changes: the app's current sync version, so that a change made now is
 * sent with the next sync (version + 1), as the other pending actions are.
 */
public class Timestamps {
    /**
     * Not a time but the sync version, read again on each call.
     */
    public static int currentVersion() {
        return SettingsStore.getSyncVersion();
    }
}
