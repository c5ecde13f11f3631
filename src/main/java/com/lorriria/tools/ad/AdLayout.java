package com.lorriria.tools.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorriria.tools.ad.adapters.AdAdapter;
import com.lorriria.tools.ad.obj.Custom;
import com.lorriria.tools.ad.obj.Ration;
import com.lorriria.tools.ad.obj.Script;
import com.lorriria.tools.config.Tools;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shows the ads of one size in turn: attaching to a window starts SetupAdTask, then each script's
 * rations are handed to their adapters on the handler, every script time seconds, repeat times.
 */
public class AdLayout extends RelativeLayout {

    public enum AdSize {
        Banner,
        Rect
    }

    public enum CloseType {
        OuterRight,
        InnerRight,
        None
    }

    public interface AdEventListener {
        public void onAdClick();

        public void onAdReady();
    }

    /**
     * Puts an adapter's view into the layout; posted to the handler.
     */
    public static class ViewAdRunnable implements Runnable {
        private AdLayout adLayout;
        private View view;

        public ViewAdRunnable(AdLayout adLayout, View view) {
            this.adLayout = adLayout;
            this.view = view;
        }

        @Override
        public void run() {
            adLayout.pushSubView(view);
        }
    }

    private static final int AD_VIEW_ID = 0x7f0a0001;

    /**
     * Weak references, so that holding the layout does not keep the activity from being collected.
     */
    public final WeakReference activityReference;
    public final WeakReference superViewReference;
    public AdManager adManager;
    public AdSize adSize;
    public Ration activeRation;
    public Custom custom;
    /**
     * Views may only be changed on the main thread, so adapter work and view changes are posted
     * here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is one thread, so rotation and setup tasks run one at a time, in order.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public ScheduledFuture future;
    public boolean hasWindow = false;
    public boolean isScheduled = false;

    private String label;
    private CloseType closeType;
    private AdEventListener listener;
    private Script script;
    private int rationIndex = 0;
    private int repeatCount = 0;
    private AdAdapter adapter;
    private AdAdapter shownAdapter;

    public AdLayout(Activity activity, AdSize size, String label, CloseType closeType) {
        super(activity);
        activityReference = new WeakReference(activity);
        superViewReference = new WeakReference(this);
        adSize = size;
        this.label = label;
        this.closeType = closeType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasWindow = true;
        Tools.onTick(getContext(), -1);
        // Attaching again while a chain is scheduled starts no second chain; rotateAd clears the
        // flag when it finds no window.
        if (!isScheduled) {
            isScheduled = true;
            future = scheduler.schedule(new SetupAdTask(this), 0, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasWindow = false;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public String logtag() {
        return "GameKit/Tools/" + label;
    }

    /** The ad's size in pixels: 320x50 dp for Banner, 300x250 dp for Rect. */
    public int getAdWidth() {
        // At density 1.5 a Banner is 480x75 pixels.
        return (int) ((adSize == AdSize.Rect ? 300 : 320) * getResources().getDisplayMetrics().density);
    }

    public int getAdHeight() {
        return (int) ((adSize == AdSize.Rect ? 250 : 50) * getResources().getDisplayMetrics().density);
    }

    /**
     * Takes the next ration: the current script's rations in turn, repeat times, then the next
     * script; with none left, SetupAdTask fetches the config again. Runs on the scheduler.
     */
    public void rotateAd() {
        // The chain stops while detached, so the next attach can start it again.
        if (!hasWindow) {
            isScheduled = false;
            return;
        }
        if (script == null || rationIndex >= script.rations.size()) {
            rationIndex = 0;
            // A null script moves straight to a new one. Otherwise the script plays repeat times:
            // repeat 2 with 3 rations plays 6 before the next script.
            if (script == null || ++repeatCount >= script.repeat) {
                repeatCount = 0;
                script = adManager.getScript();
                if (script == null) {
                    // No script is left, so setup runs again at once.
                    future = scheduler.schedule(new SetupAdTask(this), 0, TimeUnit.SECONDS);
                    return;
                }
            }
        }
        activeRation = (Ration) script.rations.get(rationIndex++);
        // Adapters run on the main thread.
        handler.post(new HandleAdTask(this));
    }

    /**
     * Hands the active ration to its adapter on the handler's thread; a failing adapter rolls over.
     */
    public void handleAd() {
        try {
            adapter = AdAdapter.handle(this, activeRation);
        } catch (Throwable t) {
            rollover();
        }
    }

    /** Moves on to the next ration at once, after a ration failed. */
    public void rollover() {
        rotateThreadedNow();
    }

    public void rotateThreadedNow() {
        future = scheduler.schedule(new RotateAdTask(this), 0, TimeUnit.SECONDS);
    }

    public void rotateThreadedDelayed() {
        rotateThreadedDelayed(script != null ? script.time : adManager.getDefaultAdRefresh());
    }

    public void rotateThreadedDelayed(int seconds) {
        future = scheduler.schedule(new RotateAdTask(this), seconds, TimeUnit.SECONDS);
    }

    /** Counts the time of the last rotation as active time, at most the time passed. */
    public void updateTick() {
        Context context = (Context) activityReference.get();
        if (context != null)
            Tools.onTick(context, (script != null ? script.time : adManager.getDefaultAdRefresh()) * 1000L);
    }

    /**
     * Replaces the shown ad with the view, adds the close button for the close type, and tells the
     * listener the ad is ready.
     */
    void pushSubView(View view) {
        // An adapter is destroyed only when a different one takes its place.
        if (shownAdapter != null && shownAdapter != adapter)
            shownAdapter.willDestroy();
        shownAdapter = adapter;

        // This also removes the previous close button.
        removeAllViews();
        // The id lets the close button's layout rules refer to the ad view.
        view.setId(AD_VIEW_ID);
        LayoutParams params = new LayoutParams(getAdWidth(), getAdHeight());
        params.addRule(CENTER_HORIZONTAL);
        addView(view, params);

        if (closeType != CloseType.None) {
            CloseButton button = new CloseButton(getContext());
            button.setOnClickListener(new CloseClickListener(this));
            LayoutParams bparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // OuterRight places the button beside the ad's right edge, InnerRight over it; both
            // are aligned to its top.
            bparams.addRule(closeType == CloseType.OuterRight ? RIGHT_OF : ALIGN_RIGHT, AD_VIEW_ID);
            bparams.addRule(ALIGN_TOP, AD_VIEW_ID);
            addView(button, bparams);
        }

        if (listener != null)
            listener.onAdReady();
    }

    public void onAdClick() {
        if (listener != null)
            listener.onAdClick();
    }

    /** Reports the close to analytics. */
    public void closeClick() {
        Context context = (Context) activityReference.get();
        if (context != null)
            AdConfig.onAdEvent(context, "closeClick", activeRation.name, label);
    }
}
