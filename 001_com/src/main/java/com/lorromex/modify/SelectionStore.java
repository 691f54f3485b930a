/*
 * Keeps one selection list per video path and maps a time range through it. The list comes from a
 * serialized file beside the video when one exists, and otherwise is seeded from demo sections.
 * computeRange walks the selections in list order and lets each type's TimeSource shift both ends
 * of the range. A selection's index in the list forms the id it is looked up by.
 */
package com.lorromex.modify;

import com.lorromex.DemoSections;
import com.lorromex.common.FileUtils;
import com.lorromex.common.MarkPositions$Mark;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

public class SelectionStore {
	private List selections;
	private String path;
	private File selectionFile;
	private ZoomInfo zoomInfo;

	private final static Map instances = new ConcurrentHashMap();

	public static String indexedPath(String baseVideo, int i) {
		return baseVideo + "." + i;
	}

	/**
	 * Instances are cached per path in a static map, so repeated calls share one loaded list.
	 */
	public static SelectionStore getOrCreate(String videoPath) {
		if (!instances.containsKey(videoPath))
			instances.put(videoPath, new SelectionStore(videoPath));
		return (SelectionStore)instances.get(videoPath);
	}

	private SelectionStore(String path) {
		this.path = path;
		this.selectionFile = FileUtils.withSuffix(path, ".sel.tmp");

		if (!selectionFile.exists()) {
			this.selections = new ArrayList();
			this.zoomInfo = null;

			// Without a saved file, each demo-section mark becomes a zero-length demosection
			// selection.
			if (DemoSections.exists(path)) {
				SortedSet<MarkPositions$Mark> marks = (SortedSet<MarkPositions$Mark>) DemoSections.load(path).getMarks();
				for (MarkPositions$Mark m : marks) {
					selections.add(new ModSelections$Selection(m.startMS, 0L, ModSelections$Type.demosection));
				}
			}
		} else {
			try {
				FileInputStream fileIn = new FileInputStream(selectionFile);
				ObjectInputStream in = new ObjectInputStream(fileIn);

				try {
					selections = (List)in.readObject();
					// Zoom settings are optional and are read only if bytes remain after the list.
					if (fileIn.available() > 0)
						zoomInfo = (ZoomInfo)in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("Failed to load selections from: " + selectionFile, e);
			}
		}
	}

	public List getSelections() {
		return selections;
	}

	public String pathAt(int i) {
		return path + "." + i;
	}

	public SelectionRange computeRange(long screenStreamStart, long screenStreamEnd) {
		List selections = getSelections();
		SelectionRange range = new SelectionRange();
		range.start = screenStreamStart;
		range.end = screenStreamEnd;
		int i = 0;

		// i follows the list position so that pathAt(i) names each selection's source. The skip
		// branches below also advance it, which keeps later selections aligned.
		for (Object o : selections) {
			ModSelections$Selection selection = (ModSelections$Selection)o;
			String selectionPath = pathAt(i);
			TimeSource timeSource = sourceFor(selection.getType());

			// Drop silence with length longer than the selection shouldn't affect
			if (selection.getType() == ModSelections$Type.dropsilence &&
					selection.startMS == range.start &&
					selection.lenMS > range.end - range.start) {
				i++;
				continue;
			}

			// Demo sections have no effect on the range.
			if (selection.getType() == ModSelections$Type.demosection) {
				i++;
				continue;
			}

			range.start = timeSource.adjustTime(selectionPath, selection, range.start);

			// A transition that starts exactly at the range end leaves the end untouched.
			if (selection.getStartMS() != range.end || selection.getType() != ModSelections$Type.transition) {
				range.end = timeSource.adjustTime(selectionPath, selection, range.end);
			}

			// A start right after a transition skips past the transition's length
			if (selection.getStartMS() + 1 == range.start && selection.getType() == ModSelections$Type.transition)
				range.start += timeSource.getLength(selectionPath);

			i++;
		}

		return range;
	}

	private Map sourceByType = new HashMap();

	/**
	 * One TimeSource per type is created on first use and reused by this store.
	 */
	private TimeSource sourceFor(ModSelections$Type type) {
		TimeSource source = (TimeSource)sourceByType.get(type);
		if (source == null) {
			source = type.createTimeSource();
			sourceByType.put(type, source);
		}

		return source;
	}

}
