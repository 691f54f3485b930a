package com.lorromex.modify;

/*
 * For mods that are always available.
 */
public class AlwaysValidSource extends BaseMod {

    /**
     * Always available, whatever the path.
     */
    @Override
    public boolean exists(String videoPath) {
        return true;
    }

}
