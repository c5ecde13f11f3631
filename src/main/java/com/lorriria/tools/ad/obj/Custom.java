package com.lorriria.tools.ad.obj;

import android.graphics.drawable.Drawable;

import com.lorriria.tools.ad.AdLayout;

/**
 * One custom ad as AdManager.getCustom builds it from a ration's params.
 */
public class Custom {
    /**
     * Fields start as null or false; nothing here fills or checks them.
     */
    public AdLayout.AdSize size;
    public String link;
    public String image_url;
    public Drawable image;
    public String html_url;
    public boolean border;
}
