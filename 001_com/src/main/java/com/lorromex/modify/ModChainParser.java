package com.lorromex.modify;

import com.lorromex.ModType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModChainParser {

	public String stripExtension(String name) {
		// Cuts at the first dot, so "a.b.c" becomes "a".
		if (name.indexOf('.') != -1) {
			name = name.substring(0, name.indexOf('.'));
		}
		return name;
	}

	/**
	 * Lists the mods chained onto the given clip name, with or without
	 * extension.
	 */
	public List parseSelections(String name) {
		return parseRecursive(stripExtension(name),
				new ArrayList());
	}

	/**
	 * Returns the chain up to and including the mod with the given id, or an
	 * empty list if it is not part of the chain.
	 */
	public List selectionsUpTo(String modId) {
		List entries = parseSelections(modId);
		for (int index = 0; index < entries.size(); index++) {
			ModEntry entry = (ModEntry) entries.get(index);
			if (entry.id.equals(modId)) {
				// The returned view is backed by the parsed list.
				return entries.subList(0, index + 1);
			}
		}
		return Collections.emptyList();
	}

	/** Walks the chain of mod names, adding one entry per mod found. */
	private List parseRecursive(String name,
			List entries) {
		ModType type = null;
		String description = "";
		long time = 0;
		String source;
		if ((source = ModType.audio.getSource(name)) != null) {
			type = ModType.audio;
			description += ModType.audio.getValue(source);
			time = ModType.audio.getTime(source);
		} else if ((source = ModType.cuts.getSource(name)) != null) {
			type = ModType.cuts;
			// Cut values are negated for display.
			description += -ModType.cuts.getValue(source);
			time = ModType.cuts.getTime(source);
		} else if ((source = ModType.more.getSource(name)) != null) {
			type = ModType.more;
			description += ModType.more.getValue(source);
			time = ModType.more.getTime(source);
		} else if ((source = ModType.zoom.getSource(name)) != null) {
			type = ModType.zoom;
			Dimension zoomSize = ModType.zoom.getZoomSize(source);
			description += zoomSize.width + "x" + zoomSize.height;
			time = ModType.zoom.getTime(source);
		}
		if (source != null) {
			entries.add(new ModEntry(this, source, type, description,
					time));

			return parseRecursive(source, entries);
		} else {
			return entries;
		}
	}

}
