package com.lorriria.tools.ad.obj;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network entry of a script: its name, key, reload seconds and string params.
 */
public class Ration {
    public String name;
    public String key;
    public int reload;
    public HashMap params = new HashMap();

    /**
     * Reads "name", "key", "reload" and the "params" object; only name is required.
     */
    public Ration(JSONObject json) throws JSONException {
        name = json.getString("name");
        // A missing key becomes an empty string, never null.
        key = json.optString("key", "");
        // A missing reload becomes 0.
        reload = json.optInt("reload", 0);
        JSONObject p = json.optJSONObject("params");
        if (p != null) {
            Iterator keys = p.keys();
            while (keys.hasNext()) {
                String k = (String) keys.next();
                // getString returns non-string values as text, so every params value is a String.
                params.put(k, p.getString(k));
            }
        }
    }
}
