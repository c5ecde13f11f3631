/*
 * Prepares an AdLayout for showing ads and stops if the layout or its activity has been collected.
 * It creates the AdManager on the first run. While the layout has a window, it fetches config and
 * either starts rotation or retries later.
 */
package com.lorriria.tools.ad;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

//
// setupAdRunnable
//
final class SetupAdTask implements Runnable {
    private WeakReference layoutReference;

    public SetupAdTask(AdLayout layout) {
        layoutReference = new WeakReference(layout);
    }

    @Override
    public final void run() {
        AdLayout layout = (AdLayout)layoutReference.get();
        if (layout == null)
            return;

        Activity activity = (Activity)layout.activityReference.get();
        if (activity == null)
            return;

        if (layout.adManager == null)
            layout.adManager = new AdManager(new WeakReference(activity.getApplicationContext()), layout.adSize);

        // Without a window, it clears isScheduled and returns without rescheduling.
        if (layout.hasWindow == false)
            layout.isScheduled = false;
        else {
            // Blocks this thread for up to 60 seconds.
            layout.adManager.fetchConfig();

            layout.adManager.dumpScript();

            if (layout.adManager.hasScripts() == false) {
                // Schedules this same task to run again in 30 seconds, repeating until scripts
                // arrive.
                layout.scheduler.schedule(this, 30, TimeUnit.SECONDS);
            }
            else {
                layout.rotateAd();
            }
        }
    }
}
