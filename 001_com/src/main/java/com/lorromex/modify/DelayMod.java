/*
 * A mod that pushes times at or after a selection's start later by a delay. The delay is read from
 * the sound effect file at the given path, or is 0 when no such file exists. The delay is cached
 * per path, and the most recently opened SoundEffect is reused.
 */
package com.lorromex.modify;

import com.lorromex.common.SoundEffect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DelayMod extends BaseMod {

	private Map delayCache = new ConcurrentHashMap();

	private SoundEffect soundEffect;
	private String cachedPath;

	@Override
	public long getLength(String path) {
		// Each path is looked up once, and the result, including 0, stays cached for later calls.
		if (!delayCache.containsKey(path)) {
			long delay = 0L;
			if (hasTrimFile(path)) {
				delay = (Long) getNativeHelper(path).getValue(
						ModSelectedOverlayImg$StateValue.delay, Long.valueOf(0L));
			}
			delayCache.put(path, delay);
		}
		return (Long) delayCache.get(path);
	}

	@Override
	public boolean hasTrimFile(String path) {
		return SoundEffect.exists(path);
	}

	@Override
	public long adjustTime(String path, ModSelections$Selection selection, long time) {
		long delay = getLength(path);
		if (delay == 0) {
			return time;
		}
		// With delay 500 and a start of 1000, time 900 stays 900 and time 1200 becomes 1700.
		if (time < selection.getStartMS()) {
			return time;
		}
		return time + delay;
	}

	private SoundEffect getNativeHelper(String path) {
		// A new SoundEffect is created only when none exists yet or the path differs from the last
		// one.
		if (soundEffect == null || !cachedPath.equals(path)) {
			cachedPath = path;
			soundEffect = new SoundEffect(path);
		}
		return soundEffect;
	}

}
