/*
 * Holds one boolean flag whose reads and writes both lock the instance, so threads see each
 * other's updates.
 */
package de.qualadex.qualadex.util.activitystarter;

public class StartSingleActivityHandler {
    /**
     * Starts false; only the synchronized setter changes it.
     */
    private boolean activityAlreadyStarted = false;

    public synchronized void setActivityAlreadyStarting(boolean activityAlreadyStarted) {
        this.activityAlreadyStarted = activityAlreadyStarted;
    }

    public synchronized boolean isActivityAlreadyStarting() {
        return activityAlreadyStarted;
    }
}
