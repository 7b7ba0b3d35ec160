package de.qualadex.qualadex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.qualadex.qualadex.events.ApplicationEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;

/**
 * Counts the started activities: the first one started posts APPLICATION_BECOME_ACTIVE (the app
 * came to the foreground), the last one stopped posts APPLICATION_BECOME_INACTIVE. An activity
 * stopped for a configuration change is followed by its new instance: neither posts.
 */
public class ActivityLifecycleCallbacksListener implements Application.ActivityLifecycleCallbacks {
    private int startedActivities = 0;
    private boolean changingConfigurations = false;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            if (!changingConfigurations) {
                DoellkenEventbus.getInstance().post(ApplicationEvent.APPLICATION_BECOME_ACTIVE);
            }
            changingConfigurations = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            changingConfigurations = activity.isChangingConfigurations();
            if (!changingConfigurations) {
                DoellkenEventbus.getInstance().post(ApplicationEvent.APPLICATION_BECOME_INACTIVE);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
