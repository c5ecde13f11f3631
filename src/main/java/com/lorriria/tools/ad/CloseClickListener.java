/*
 * Handles a click on the ad's close control. It cancels the pending task, clears the ad and
 * schedules the next rotation after a delay. It then empties the hosting layout if it still exists
 * and calls closeClick.
 */
package com.lorriria.tools.ad;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

//
// onClickListener
//
final class CloseClickListener implements View.OnClickListener {
    final AdLayout adLayout;

    CloseClickListener(AdLayout adview) {
        adLayout = adview;
    }

    @Override
    public final void onClick(View view) {
        // 예약된 작업을 즉시 취소
        adLayout.future.cancel(false);

        // 새 작업 예약
        adLayout.removeAllViews();

        int reload = 0;
        // The delay is the active ration's own reload when positive. Otherwise it comes from
        // getReloadSecond; for example, a reload of 0 with no config gives 300 seconds.
        if (adLayout.activeRation != null && adLayout.activeRation.reload > 0)
            reload = adLayout.activeRation.reload;
        else
            reload = adLayout.adManager.getReloadSecond();

        // The new future is stored so that the next close click can cancel it.
        adLayout.future = adLayout.scheduler.schedule(new RotateAdTask(adLayout), reload, TimeUnit.SECONDS);

        adLayout.logtag();
        String string = "Close clicked, will call rotateAd() in " + reload + " seconds";

        RelativeLayout layout = (RelativeLayout)adLayout.superViewReference.get();
        if (layout != null) {
            layout.removeAllViews();
        }

        adLayout.closeClick();
    }
}
