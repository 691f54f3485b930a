package com.lorromex.modify;

/**
 * The kind of an edit selection (ModSelections$Selection.getType): the kinds SelectionStore
 * names, each with the mapper that moves a time through a selection of that kind.
 */
public enum ModSelections$Type
{
    /**
     * A section of the demo script; it takes no time (computeTimeRange leaves it out).
     */
    demosection
    {
        public ModTimeMapper createMapper()
        {
            return new NullMod();
        }
    },
    /**
     * A transition: from its start, times move by its length.
     */
    transition
    {
        public ModTimeMapper createMapper()
        {
            return new ModSelectedTransition();
        }
    },
    /**
     * A silence dropped from the recording: its range is taken out.
     */
    dropsilence
    {
        public ModTimeMapper createMapper()
        {
            return new RemovedRangeMod();
        }
    };

    public abstract ModTimeMapper createMapper();
}
