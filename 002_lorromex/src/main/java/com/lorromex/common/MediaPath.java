package com.lorromex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A named store of values, kept as one serialized map in a file of a temp folder: the file is
 * read when the store is made and written by save.
 */
public class MediaPath
{
	private final File file;
	private HashMap values = new HashMap();

	/**
	 * The store of that name in the app temp folder.
	 */
	public MediaPath(String name)
	{
		this(AppTmpDir.getTmpDir(), name);
	}

	/**
	 * The store of that name; the flag (what it asks for is not in the code) leaves it as is.
	 */
	public MediaPath(String name, boolean flag)
	{
		this(name);
	}

	/**
	 * Whether a store of that name has been saved (an edit's settings, by the edit's name).
	 */
	public static boolean isMediaPath(String name)
	{
		return AppTmpDir.getTmpDir().fileIn(name, "").exists();
	}

	public MediaPath(TempDirectory dir, String name)
	{
		file = dir.fileIn(name, "");
		if (file.exists())
		{
			try
			{
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try
				{
					values = (HashMap) in.readObject();
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				Logger.error("Failed to read store: " + file, e);
			}
		}
	}

	public synchronized Object get(Object key)
	{
		return values.get(key);
	}

	public synchronized Object getOrDefault(Object key, Object defaultValue)
	{
		return values.containsKey(key) ? values.get(key) : defaultValue;
	}

	// The names the mods read a value by (with or without a default).

	public Object getValue(Object key)
	{
		return get(key);
	}

	public Object getValueOr(Object key, Object defaultValue)
	{
		return getOrDefault(key, defaultValue);
	}

	public Object getStateValue(Object key, Object defaultValue)
	{
		return getOrDefault(key, defaultValue);
	}

	public synchronized void set(Object key, Object value)
	{
		values.put(key, value);
	}

	public Object read(Object key)
	{
		return get(key);
	}

	public void write(Object key, Object value)
	{
		set(key, value);
	}

	public synchronized void remove(Object key)
	{
		values.remove(key);
	}

	public void save()
	{
		save(false);
	}

	/**
	 * Writes the store to its file; with sync, waits until the file is on the disk.
	 */
	public synchronized void save(boolean sync)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(values);
				out.flush();
				if (sync)
					fos.getFD().sync();
			}
			finally
			{
				fos.close();
			}
		}
		catch (Exception e)
		{
			Logger.error("Failed to save store: " + file, e);
		}
	}
}
