/*
 * Keeps one lazily created instance whose destroy only tears down the current UiSession.
 */
package com.hpplay.sdk.sink.business;

/**
 * Closes the player UI of the current cast.
 */
public class BusinessManager {
    private static BusinessManager sInstance;

    /**
     * synchronized so that two threads racing on the first call still share one instance.
     */
    public static synchronized BusinessManager getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessManager();
        }
        return sInstance;
    }

    public void destroy() {
        UiSession.getInstance().destroy();
    }
}
