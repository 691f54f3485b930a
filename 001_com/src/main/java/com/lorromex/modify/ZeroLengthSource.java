/*
 * A time source whose length is zero and whose time mapping leaves times unchanged. Its existence
 * check is the one inherited from CachedMediaSource.
 */
package com.lorromex.modify;

/*
 * A time source that takes no time.
 */
class ZeroLengthSource extends CachedMediaSource {
	final ModSelections$Type$8 type;

	ZeroLengthSource(ModSelections$Type$8 type) {
		this.type = type;
	}

    @Override
    public long getLength(String idSource) {
        return 0;
    }

    @Override
    public long adjustTime(String idSource, ModSelections$Selection duration, long timeMs) {
        return timeMs;
    }
}
