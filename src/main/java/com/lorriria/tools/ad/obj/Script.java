package com.lorriria.tools.ad.obj;

import java.util.ArrayList;

/**
 * Rations shown in turn, each for time seconds; the whole list is shown repeat times.
 */
public class Script {
    public int time;
    public int repeat;
    /**
     * A raw list, meant for Ration entries; nothing checks what is added.
     */
    public ArrayList rations = new ArrayList();
}
