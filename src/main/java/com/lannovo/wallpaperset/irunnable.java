package com.lannovo.wallpaperset;

/**
 * Posted by the settings screen a second after it starts.
 */
public final class irunnable implements Runnable {
    private final MainSettingsActivity activity;

    public irunnable(MainSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
