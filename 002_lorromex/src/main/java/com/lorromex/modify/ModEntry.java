/*
 * Holds one mod list entry; ModifiedMedia checks its type, finds the positions file by name and
 * parses offset as the milliseconds removed.
 */
package com.lorromex.modify;

import com.lorromex.ModType;

public class ModEntry {
    public String name;
    public ModType type;
    public String offset;
    public long durationMs;
    final ModListParser parser;

    ModEntry(ModListParser parser, String name, ModType type, String offset, long durationMs) {
        this.parser = parser;
        this.name = name;
        this.type = type;
        this.offset = offset;
        this.durationMs = durationMs;
    }
}
