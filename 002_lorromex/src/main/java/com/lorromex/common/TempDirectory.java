/*
 * Manages temporary recording files inside a directory that share a name prefix, such as
 * rec1.f.tmp and rec1.a.tmp. A static map ties each prefix, the text before the first dot, to its
 * TempDirectory. listMatching and registerDir fill that map, and every static file helper resolves
 * its directory through forPrefix, so a prefix must be registered before those helpers are called.
 * Marker files ending in .tmp.ignore hide a prefix from listings: .deleted markers guard a delete
 * that may not finish and are retried by purgeDeleted, while .recording markers hide a recording
 * in progress. The class also estimates the recording time left from free disk space.
 */
package com.lorromex.common;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class TempDirectory {
	/**
	 * Every constructed instance is added here; the set keeps one entry per path as judged by
	 * equals.
	 */
	private static Set instances = new CopyOnWriteArraySet();
    /**
     * Keys are prefixes as cut by prefixOf; values are the directory holding those files.
     */
    private static Map dirsByPrefix = new ConcurrentHashMap();
	private String directoryPath;

    /**
     * Cuts at the first dot: "rec1.f.tmp" and "rec1.deleted" both give "rec1", and a name without
     * a dot is returned whole.
     */
    private static String prefixOf(String fileName) {
        int end = fileName.indexOf('.');
        if (end == -1) {
            return fileName;
        }
        return fileName.substring(0, end);
    }
    public static TempDirectory forPrefix(String fileName) {
        String prefix = prefixOf(fileName);
        // An unregistered prefix throws IllegalStateException rather than returning null.
        TempDirectory result = (TempDirectory) dirsByPrefix.get(prefix);
        if (result == null) {
            throw new IllegalStateException("No tmp dir found for name: " + prefix);
        }
        return result;
    }
    public static void registerDir(String fileName, TempDirectory dir) {
        String prefix = prefixOf(fileName);
        // A later registration for the same prefix replaces the earlier directory.
        dirsByPrefix.put(prefix, dir);
    }

	public TempDirectory(String dirPath) {
		directoryPath = dirPath;
		instances.add(this);
	}

	public boolean isWritable() {
		try {
			// The probe name starts with a dot, so listMatching skips it even if it is left
			// behind.
			File testFile = fileIn(".testingWritabilityForTmpDir", "");
			FileOutputStream fos = new FileOutputStream(testFile);
			fos.close();
			testFile.delete();
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Names are joined without separators: segment "rec1" and extension ".a.tmp" in directory
	 * /tmp/x give /tmp/x/rec1.a.tmp.
	 */
	public File fileIn(String segment, String extension) {
		return new File(getDirectoryPath() + segment + extension);
	}

    public static File fileInDir(String segment, String extension) {
        return new File(forPrefix(segment).getDirectoryPath() + segment + extension);
    }

    /**
     * Returns the index-1 file if it exists, otherwise the index-2 file whether or not that one
     * exists.
     */
    public static File getPrimaryFile(String segment) {
        File fileToUse = indexedTmpFile(segment, 1);
        if (!fileToUse.exists()) {
            fileToUse = indexedTmpFile(segment, 2);
        }
        return fileToUse;
    }

    /**
     * Index 0 or 1 maps to rec1.f.tmp; any higher index is embedded in the name, so index 3 gives
     * rec1.f3.tmp.
     */
    public static File indexedTmpFile(String segment, int index) {
        if (index < 2) {
            return fileInDir(segment, ".f.tmp");
        } else {
            return fileInDir(segment, ".f" + index + ".tmp");
        }
    }

    public static File keyPointFile(String segment, String extension) {
        return fileInDir(segment, "." + extension + ".kp.tmp");
    }

    public static File frameDataFile(String segment) {
        return fileInDir(segment, ".fd.tmp");
    }

    public static File rawFile(String segment, String extension) {
        return fileInDir(segment, "." + extension + ".r.tmp");
    }
    public static File audioFile(String segment) {
        return fileInDir(segment, ".a.tmp");
    }
    public static File mouseFile(String segment) {
        return fileInDir(segment, ".m.tmp");
    }
    public static File dataFile(String segment) {
        return fileInDir(segment, ".d.tmp");
    }
    public static File positionFile(String segment) {
        return fileInDir(segment, ".p.tmp");
    }
    public static File cursorFile(String segment) {
        return fileInDir(segment, ".c.tmp");
    }
    public static File annotationFile(String segment) {
        // Appending .ann keeps the same prefix, so "rec1" gives rec1.ann.p.tmp in rec1's
        // directory.
        return positionFile(segment + ".ann");
    }

    public static boolean clearAll(String prefix) {
        return clearPrefix(prefix, true);
    }

    public static boolean clearPrefix(final String prefix, boolean markAsDeleted) {
		if (prefix == null) {
			Logger.debug((Object) "Returning that clear is ok but prefix is null so really just ignoring.");
			return true;
		}
        if (markAsDeleted) {
            // The .deleted marker is written before any file is removed, so if deletion stops part
            // way the listing still hides the prefix and purgeDeleted can finish the job later.
            markDeleted(prefix);
        }
        TempDirectory directory = TempDirectory.forPrefix(prefix);
        PrefixFileFilter prefixFilter = new PrefixFileFilter(prefix);
		File directoryFile = new File(directory.getDirectoryPath());
        boolean foundFailure = false;
        for (String fileToDelete : Arrays.asList(directoryFile.list(prefixFilter))) {
            // Marker files are kept while deleting so that the .deleted marker survives; it is
            // removed only when no deletion failed.
            if (markAsDeleted && fileToDelete.endsWith("ignore")) {
                continue;
            }
			String absolutePath = directory.getDirectoryPath() + fileToDelete;
			Logger.debug((Object) ("Trying to delete: " + absolutePath));
			File file = new File(absolutePath);
			if (file.exists() && !file.delete()) {
				Logger.debug((Object) ("Failed to delete: " + absolutePath));
                foundFailure = true;
            }
		}
        if (markAsDeleted && !foundFailure) {
            clearDeletedMark(prefix);
        }
        return true;
    }

	/**
	 * Adds up the byte lengths of the directory entries accepted by PrefixFilter for this prefix;
	 * estimateFileRecordingSeconds uses the sum as the recorded size.
	 */
	public static long sizeOf(String prefix) {
		PrefixFilter prefixFilter = new PrefixFilter(prefix);
		TempDirectory directory = TempDirectory.forPrefix(prefix);
		File directoryFile = new File(directory.getDirectoryPath());
		long totalSize = 0;
		for (String fileToGetSize : Arrays.asList(directoryFile.list(prefixFilter))) {
			String absolutePath = directory.getDirectoryPath() + fileToGetSize;
			File file = new File(absolutePath);
			totalSize += file.length();
		}
		return totalSize;
	}

    public List listAll() {
        return listPrefixed("");
    }

    public List listPrefixed(String prefix) {
        return listMatching(prefix, "tmp", false);
    }

    /**
     * Reduces matching file names to prefixes, registers each one for this directory, and drops
     * prefixes hidden by an ignore marker. With prefix "" and extension "tmp", rec1.f.tmp and
     * rec1.a.tmp give "rec1" once, because the sorted set drops duplicates. A file
     * rec1.deleted.tmp.ignore puts "rec1" into the ignore set, so "rec1" is not returned. Results
     * come back in sorted order.
     */
    public List listMatching(String prefix, String extension, boolean isPositivePrefix) {
        SortedSet found = new TreeSet();
        String[] files = getDirectory().list();
        if (files == null) {
            return Collections.emptyList();
        }
        SortedSet foundIgnore = new TreeSet();
        for (String fileName : files) {
            if (fileName.startsWith(".")) {
                continue;
            }
            // Marker files are collected as ignore prefixes unless markers themselves are being
            // listed.
            if (fileName.endsWith("ignore") && !extension.equals("ignore")) {
                int secondDot = fileName.indexOf('.', prefix.length());
                if (secondDot != -1) {
                    String withIgnore = fileName.substring(0, secondDot);
                    foundIgnore.add(withIgnore);
                }
            } else if (fileName.startsWith(prefix) && fileName.endsWith(extension)) {
                int secondDot = fileName.indexOf('.', prefix.length());
                if (secondDot != -1) {
                    String withoutExt = fileName.substring(0, secondDot);
                    if (isPositivePrefix) {
                        // With isPositivePrefix the name is cut at the extension instead of the
                        // next dot: rec1.deleted.tmp.ignore with extension "ignore" gives
                        // "rec1.deleted.tmp.".
                        withoutExt = fileName.substring(0, fileName.indexOf(extension));
                    }
                    // Needed before any static helper runs on the prefix, since forPrefix throws
                    // for unregistered prefixes.
                    TempDirectory.registerDir(withoutExt, this);
                    found.add(withoutExt);
                }
            }
        }
        List keep = new ArrayList();
        for (Object aFound : found) {
            String poss = (String) aFound;
            boolean ignored = false;
            for (Object aFoundIgnore : foundIgnore) {
                String ign = (String) aFoundIgnore;
                // The marker "rec1" hides "rec1" and "rec1.x", but not "rec10".
                if (poss.equals(ign) || poss.startsWith(ign + ".")) {
                    ignored = true;
                }
            }
            if (!ignored) {
                keep.add(poss);
            }
        }
        return keep;
    }

    public static boolean markDeleted(String prefix) {
        return addIgnoreMarker(prefix + ".deleted");
    }

    public static boolean clearDeletedMark(String prefix) {
        return removeIgnoreMarker(prefix + ".deleted");
    }

    /**
     * Lists marker files as prefixes such as "rec1.deleted.tmp.", cuts each at .deleted to get
     * "rec1", and clears that prefix again; .recording markers are passed over.
     */
    public void purgeDeleted() {
        List deleted = listMatching("", "ignore", true);
        for (Object aDeleted : deleted) {
            String prefix = (String) aDeleted;
            if (prefix.contains(".deleted")) {
                clearAll(prefix.split("\\.deleted")[0]);
            }
        }
    }

    public static boolean markRecording(String prefix) {
        return addIgnoreMarker(prefix + ".recording");
    }

    public static boolean clearRecording(String prefix) {
        return removeIgnoreMarker(prefix + ".recording");
    }

    public static boolean addIgnoreMarker(String prefix) {
        Logger.debug((Object) ("Adding ignore for prefix: " + prefix));
        TempDirectory directory = TempDirectory.forPrefix(prefix);
        try {
            // The marker name is the given name plus .tmp.ignore, so "rec1.deleted" becomes
            // rec1.deleted.tmp.ignore; a marker that already exists counts as success.
            File ignoreFile = new File(directory.getDirectoryPath() + prefix + ".tmp.ignore");
            if (ignoreFile.exists()) {
                return true;
            }
			return ignoreFile.createNewFile();
		} catch (Exception e) {
            return false;
		}
	}

    public static boolean removeIgnoreMarker(String prefix) {
        Logger.debug((Object) ("Clearing ignore for prefix: " + prefix));
		TempDirectory directory = TempDirectory.forPrefix(prefix);
		try {
			File ignoreFile = new File(directory.getDirectoryPath() + prefix + ".tmp.ignore");
			// Returns false when there was no marker to delete.
			return ignoreFile.delete();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Get the actual path of this temp directory.
	 * Includes trailing separator so you can say directory.getDirectoryPath() + "filename.whatever".
	 * 
	 * @return The location of the directory.
	 */
	public String getDirectoryPath() {
		String tmpDirPath = directoryPath;
		// Example: "/tmp/x" becomes "/tmp/x/" on a system using slash, and a path already ending
		// with the separator is returned unchanged.
		if (!tmpDirPath.endsWith("" + File.separator)) {
			tmpDirPath += File.separator;
		}
		return tmpDirPath;
	}

	public File getDirectory() {
		return new File(directoryPath);
	}

	/**
	 * Estimates time from fixed megabytes-per-minute rates for each stream. For a 1920x1080
	 * screen, 2.0736 * 46 is about 95.4; adding audio 2 and mouse 5.2 gives about 102.6 MB per
	 * minute. With 1000 MB left after the reserve, that is 9 whole minutes, rounded down to 5,
	 * returned as 300 seconds. Returns -1 when free space is unknown.
	 */
	public int estimateScreenRecordingSeconds(Dimension screenSize, Dimension webcamSize, boolean isRecordingAudio, boolean isRecordingMouse) {
        final long FILE_FUDGE_BUFFER_MB = AppConstants.maxCaptureSec;
		long freeSpaceInMb = getFreeSpaceMb();
		if (freeSpaceInMb == -1) {
			return -1;
		}
        // The reserve taken from free space is AppConstants.maxCaptureSec, used here as a count of
        // megabytes.
        long reducedSpace = freeSpaceInMb - FILE_FUDGE_BUFFER_MB;
        // estimated MB per minute for each recorded stream
        float screenSizeImpact = screenSize == null ? 0 : (screenSize.width * screenSize.height) / 1000000f * 46;
        float webcamSizeImpact = webcamSize == null ? 0 : (webcamSize.width * webcamSize.height) / 1000000f * 80;
        float audioImpact = !isRecordingAudio ? 0 : 2;
        float mouseImpact = !isRecordingMouse ? 0 : 5.2f;

        float rawMbPerMinute = screenSizeImpact + webcamSizeImpact + audioImpact + mouseImpact;
        int availableMinutes = (int) (reducedSpace / rawMbPerMinute);
        Logger.debug((Object) ("Calc available rec time screen:" + screenSize + " wc:" + webcamSize + " mouse:" + isRecordingMouse +
                " audio:" + isRecordingAudio + " space:" + reducedSpace + "MB rawMBPerMin:" + rawMbPerMinute + " result:" +
                availableMinutes / 5 * 5));
        return availableMinutes / 5 * 5 * 60;
    }

	public int estimateFileRecordingSeconds(String prefix, long durationMillis) {
        final long FILE_FUDGE_BUFFER_MB = AppConstants.maxCaptureSec;
		long freeSpaceInMb = getFreeSpaceMb();
		if (freeSpaceInMb == -1) {
			return -1;
		}
        long reducedSpace = freeSpaceInMb - FILE_FUDGE_BUFFER_MB;
		long time = System.currentTimeMillis();
		long size = TempDirectory.sizeOf(prefix);
		// The rate is measured from the files already written. For example, 60 MB over 120000 ms
		// gives 30 MB per minute, so 900 MB left after the reserve gives 30 minutes, returned as
		// 1800 seconds. Unlike the screen estimate, minutes are not rounded to a multiple of five.
		float rawMbPerMinute = (size / 1024f / 1024f) * 60 / (durationMillis / 1000f);
		int availableMinutes = (int) (reducedSpace / rawMbPerMinute);
		Logger.debug((Object) ("Calc available rec time:" + durationMillis + " space:" + reducedSpace + "MB size:" + size +
                "B rawMBPerMin:" + rawMbPerMinute + " result:" + availableMinutes +
                "(took: " + (System.currentTimeMillis() - time) + ")"));
		return availableMinutes * 60;
	}

    public long getFreeSpaceMb() {
        Method getFreeSpace;
        try {
            // File.getFreeSpace is looked up by reflection. When the method is absent or the call
            // fails, -1 is returned, and both estimate methods pass that value on.
            getFreeSpace = File.class.getDeclaredMethod("getFreeSpace");
        } catch (NoSuchMethodException e) {
            Logger.debug((Object) "No getFreeSpace method on the file class so returning that we can't find free disk space.");
            return -1;
        }

        File file = new File(getDirectoryPath());
        try {
            long freeSpaceInBytes = (Long) getFreeSpace.invoke(file);
            // Bytes become whole megabytes by integer division, dropping any remainder.
            return freeSpaceInBytes / 1024 / 1024;
        } catch (Exception e) {
            Logger.error("Failed to get free space for tmpdir: " + file, e);
        }
        return -1;
    }

    public String toString() {
		return getDirectoryPath();
	}

	/**
	 * Equality compares the stored path as given, so "/tmp/x" and "/tmp/x/" differ even though
	 * getDirectoryPath returns the same form for both.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TempDirectory)) {
			return false;
		}

		TempDirectory other = (TempDirectory) o;
		if (!directoryPath.equals(other.directoryPath)) {
			return false;
		}
		return true;
    }

    public int hashCode() {
		return directoryPath.hashCode();
	}
}
