package com.lorromex.modify;

/*
 * For mod tools that don't care about the source.
 */
public class AlwaysExistsSource extends BaseMod {

    /**
     * Always reports that the source exists, whatever the id.
     */
    @Override
    public boolean exists(String idSource) {
        return true;
    }

}
