/*
 * Runnable that calls rotateAd on an AdLayout held weakly. A queued task does not keep the layout
 * alive and does nothing once it is collected.
 */
package com.lorriria.tools.ad;

import java.lang.ref.WeakReference;

//
// rotateAdRunnable
//
final class RotateAdTask implements Runnable {
    private WeakReference layoutReference;

    public RotateAdTask(AdLayout layout) {
        layoutReference = new WeakReference(layout);
    }

    @Override
    public final void run() {
        AdLayout layout = (AdLayout)layoutReference.get();

        if (layout != null)
            layout.rotateAd();
    }
}
