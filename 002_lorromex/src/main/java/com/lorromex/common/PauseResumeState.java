/*
 * Records pause and resume times for a capture session in a MediaPath store created from the
 * session id. The store holds a sorted set of times and a map from each time to its info map.
 * Adding a point first drops every later point, so the set always ends at the newest point, and
 * then the store is saved.
 */
package com.lorromex.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class PauseResumeState
{
	// holds the pause and resume points and their info maps
	private MediaPath store;

	public PauseResumeState(String somBcbSessionId)
	{
		store = new MediaPath(somBcbSessionId);
	}

	public SortedSet getPauseAndResumePoints()
	{
		return (SortedSet) store.getOrDefault(CaptureState.CaptureStateName.pauseAndResumePoints, new TreeSet());
	}

	/**
	 * Discards all values past this point, and writes the appropriate information.
	 * @param timeMilis
	 */
	public void addPauseResumePoint(long timeMilis, Map info)
	{
		// Both collections are created and stored on first use, so later calls change the same
		// objects the store holds.
		TreeSet pauses = (TreeSet)store.get(CaptureState.CaptureStateName.pauseAndResumePoints);
		if (pauses == null)
		{
			pauses = new TreeSet();
			store.set(CaptureState.CaptureStateName.pauseAndResumePoints, pauses);
		}

		HashMap pauseMap = (HashMap)store.get(CaptureState.CaptureStateName.pauseAndResumeInfoMap);
		if (pauseMap == null)
		{
			pauseMap = new HashMap();
			store.set(CaptureState.CaptureStateName.pauseAndResumeInfoMap, pauseMap);
		}

		// Example: with points 100, 200 and 300, adding 150 removes 200 and 300 and their info,
		// leaving 100 and 150.
		Iterator itr = pauses.iterator();
		while (itr.hasNext())
		{
			long pauseTimeMillis = (Long)itr.next();
			if (pauseTimeMillis > timeMilis)
			{
				itr.remove();
				pauseMap.remove(pauseTimeMillis);
			}
		}

		// A time of 0 removes every positive point without being added itself, but its info is
		// still put into the map.
		if (timeMilis > 0)
			pauses.add(timeMilis);

		if (info != null)
			pauseMap.put(timeMilis, info);

		store.save(true);
	}

	public void setWebCamUsed(String webCamResolution)
	{
		if (webCamResolution == null)
			store.remove(CaptureState.CaptureStateName.webCamUsed);
		else
			store.set(CaptureState.CaptureStateName.webCamUsed, webCamResolution);

		store.save();
	}
}
