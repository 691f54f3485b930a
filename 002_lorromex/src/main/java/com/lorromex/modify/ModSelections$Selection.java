/*
 * Serializable record of one edit selection: start and length in milliseconds and a type, plus
 * hide, override index, applied and update fields that only toString reads here. The applied flag
 * is transient, so it comes back false when a stored list is read.
 */
package com.lorromex.modify;

import java.io.Serializable;

public class ModSelections$Selection implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private so SelectionStore can compare start and length directly.
     */
    long startMS;
    long lenMS;
    private ModSelections$Type type;

    private boolean hide;
    private Integer overrideIndex;
    private transient boolean applied;
    private Serializable update;

    public ModSelections$Selection( long startMS, long lenMS, ModSelections$Type type )
    {
        this.startMS = startMS;
        this.lenMS = lenMS;
        this.type = type;
    }

    public long getStartMS()
    {
        return startMS;
    }

    public long getLenMS()
    {
        return lenMS;
    }

    public ModSelections$Type getType()
    {
        return type;
    }
    
    @Override
    public String toString()
    {
        return "Selection Mod {" +
            "startMS:" + startMS + " " +
            "lenMS:" + lenMS + " " +
            "type:" + type + " " +
            "hide:" + hide + " " +
            "overrideIndex:" + overrideIndex + " " +
            "applied:" + applied + "}";
    }
}
