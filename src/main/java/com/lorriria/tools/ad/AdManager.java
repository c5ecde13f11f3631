/*
 * Loads ad rotation scripts for one ad size from configuration data and hands them out one at a
 * time. onReceiveData is the config listener callback. It takes the array under "ads" that is
 * keyed by this size's name and parses it with parseAdConfiguration. It keeps the "config" object
 * for the refresh, reload and default-ad getters, then releases semFetch. fetchConfig asks
 * LorriRiaConfig to reload and blocks its calling thread on that semaphore for up to 60 seconds.
 * getScript consumes scripts from the front of the list, and freshly parsed scripts replace the
 * list only once it is empty.
 */
package com.lorriria.tools.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.lorriria.tools.ad.obj.Custom;
import com.lorriria.tools.ad.obj.Ration;
import com.lorriria.tools.ad.obj.Script;
import com.lorriria.tools.config.LorriRiaConfig;
import com.lorriria.tools.config.LorriRiaConfig.ConfigListener;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements LorriRiaConfig.ConfigListener {

    @SuppressWarnings("unused")
    private final static String TAG = "LorriRia/Tools";

    /**
     * Shared by all instances; maps each AdLayout.AdSize to the key of its array under "ads".
     */
    private static HashMap AdSizeName;
    public Location location;

    static {
        AdSizeName = new AdSizeNameMap();
    }

    /**
     * Pending scripts in parse order, consumed from index 0. Iterators of CopyOnWriteArrayList
     * work on a snapshot, so dumpScript can walk the list while getScript removes from it.
     */
    private CopyOnWriteArrayList mScripts = new CopyOnWriteArrayList();
    private WeakReference contextReference;
    private JSONObject mConfig = null;

    private AdLayout.AdSize adSize;

    /**
     * Starts with no permits, so fetchConfig waits until onReceiveData releases one or the timeout
     * passes.
     */
    private Semaphore semFetch = new Semaphore(0);

    /**
     * The context is held only weakly. The manager registers itself with LorriRiaConfig to receive
     * data.
     */
    public AdManager(WeakReference context, AdLayout.AdSize size) {
        contextReference = context;
        adSize = size;

        LorriRiaConfig.addConfigListener(this, this, this);
    }

    /**
     * Opens the URL content as a stream and decodes it into a Drawable. Any exception, including a
     * content object that is not an InputStream, leaves the result null.
     */
    private Drawable fetchImage(String urlString) {
        Drawable drawable = null;

        try {
            InputStream is = (InputStream) new URL(urlString).getContent();
            drawable = Drawable.createFromStream(is, urlString);
            is.close();
        } catch (Exception e) {
            String string = "Unable to fetchImage(): " + e.getMessage();
        }

        return drawable;
    }

    /**
     * An entry is kept only with positive "time", positive "repeat" and at least one ration. For
     * example, [{time:10,repeat:2,ration:[{…}]},{time:0,…}] yields one script. A missing key
     * throws JSONException, which ends the loop but keeps the scripts built before it.
     */
    private void parseAdConfiguration(JSONArray data) {
        CopyOnWriteArrayList newScripts = new CopyOnWriteArrayList();

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);

                if (entry != null) {
                    Script script = new Script();
                    script.time = entry.getInt("time");
                    if (script.time <= 0)
                        continue;

                    script.repeat = entry.getInt("repeat");
                    if (script.repeat <= 0)
                        continue;

                    JSONArray rations = entry.getJSONArray("ration");
                    for (int j = 0 ; j<rations.length(); j++) {
                        JSONObject ration = rations.getJSONObject(j);
                        script.rations.add(new Ration(ration));
                    }

                    if (script.rations.size() != 0)
                        newScripts.add(script);
                }
            }
        }
        catch (JSONException e) {
        }

        // replace the config only when the old scripts are used up
        if (!hasScripts())
            mScripts = newScripts;
    }

    public void dumpScript() {
        if (LorriRiaConfig.debug == false)
            return;

        if (mScripts == null || mScripts.isEmpty())
            return;

        Iterator mScriptsIt = mScripts.iterator();
        while (mScriptsIt.hasNext()) {
            Script script = (Script) mScriptsIt.next();
            script.toString();

            Iterator rationsIt = script.rations.iterator();
            while (rationsIt.hasNext()) {
                Ration ration = (Ration) rationsIt.next();
                ration.toString();
            }
        }
    }

    /**
     * Returns at once if the context was collected. The result of tryAcquire is not checked, so
     * after a timeout the caller continues with whatever scripts exist. An interrupt is printed
     * and swallowed.
     */
    public void fetchConfig() {
        Context context = (Context)contextReference.get();
        if (context == null)
            return;

        LorriRiaConfig.reloadData(context);

        try {
            semFetch.tryAcquire(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until a "config" object has been received.
     */
    public JSONObject getConfigs() {
        return mConfig;
    }

    /**
     * Size-specific keys win over the generic "image" and "html" keys. For a size other than Rect
     * or Banner, only the generic keys apply. The image is downloaded synchronously on the calling
     * thread.
     */
    public Custom getCustom(Ration ration, AdLayout.AdSize adSize) {
        Custom custom = new Custom();
        custom.size = adSize;

        custom.link = (String)ration.params.get("link");

        if (adSize == AdLayout.AdSize.Rect) {
            custom.image_url = (String)ration.params.get("image_rect");
            custom.html_url = (String)ration.params.get("html_rect");
        }
        else if (adSize == AdLayout.AdSize.Banner) {
            custom.image_url = (String)ration.params.get("image_banner");
            custom.html_url = (String)ration.params.get("html_banner");
        }

        if (custom.image_url == null)
            custom.image_url = (String)ration.params.get("image");
        if (custom.image_url != null)
            custom.image = fetchImage(custom.image_url);

        if (custom.html_url == null)
            custom.html_url = (String)ration.params.get("html");

        String border = (String)ration.params.get("border");
        // Border is on unless given as "false" (any case) or "0". For example, absent gives true,
        // "FALSE" gives false, and "1" gives true.
        custom.border = border == null || (border.equalsIgnoreCase("false") == false && border.equals("0") == false);

        return custom;
    }

    /**
     * Falls back to 20 when there is no config, the key is absent, or its value is not an int.
     */
    public int getDefaultAdRefresh() {
        int retval = 20;

        if (mConfig != null) {
            if (mConfig.has("DefaultAdRefresh") == true) {
                try {
                    retval = mConfig.getInt("DefaultAdRefresh");
                } catch (JSONException e) {
                }
            }
        }

        return retval;
    }

    /**
     * Falls back to 300 seconds under the same conditions as getDefaultAdRefresh.
     */
    public int getReloadSecond() {
        int retval = 300;

        if (mConfig != null) {
            if (mConfig.has("reload") == true) {
                try {
                    retval = mConfig.getInt("reload");
                } catch (JSONException e) {
                }
            }
        }

        return retval;
    }

    /**
     * Removes the head script, so each script is handed out only once. Returns null when none
     * remain.
     */
    public Script getScript() {
        if (hasScripts() == false)
            return null;

        return (Script)mScripts.remove(0);
    }

    public boolean hasScripts() {
        return mScripts != null && mScripts.isEmpty() == false;
    }

    /**
     * Any missing key or unmapped size is swallowed. Because mConfig is assigned after the ads are
     * parsed, a failure in "ads" keeps the previous config. A missing "config" still keeps newly
     * parsed scripts.
     */
    @Override
    public void onReceiveData(JSONObject json, Object userData) {
        try {
            JSONArray ads = json.getJSONObject("ads").getJSONArray((String)AdSizeName.get(adSize));
            parseAdConfiguration(ads);

            mConfig = json.getJSONObject("config");
        }
        catch (Exception e) {
        }

        // Wakes every thread blocked in fetchConfig, even when parsing failed, so waiters never
        // sit out the full timeout on bad data; with none waiting yet, one permit is kept for the
        // fetchConfig that is about to wait.
        while (semFetch.hasQueuedThreads()) {
            semFetch.release();
        }
        if (semFetch.availablePermits() == 0)
            semFetch.release();
    }

    /**
     * True unless the config holds a boolean "ShowDefaultAd" set to false.
     */
    public boolean showDefaultAd() {
        boolean retval = true;

        if (mConfig != null) {
            if (mConfig.has("ShowDefaultAd") == true) {
                try {
                    retval = mConfig.getBoolean("ShowDefaultAd");
                } catch (JSONException e) {
                }
            }
        }

        return retval;
    }

}
