/*
 * Keeps a sorted set of time marks and saves it, with optional metadata, to a file by Java
 * serialization. load reads a saved instance or starts an empty one bound to the file, and save
 * writes it back; an instance from create has no file, so save does nothing for it. Because marks
 * are ordered by start alone, addMark replaces a mark with the same start, truncate cuts marks at
 * a new end and mergeMark folds an overlapping mark into its neighbours.
 */
package com.lorromex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MarkPositions implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Ordered by Mark.compareTo, so two marks with the same startMS count as one entry.
	 */
	private TreeSet m_markPositions = new TreeSet();
    private Serializable m_metaInfo;
    private File m_file;
    
    public static MarkPositions load(File file)
    {
        try
        {
            // A missing file gives an empty set bound to that file, so a later save creates it.
            if (!file.exists())
            {
            	MarkPositions loaded = new MarkPositions();
                loaded.m_file = file;
                return loaded;
            }
            
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            try
            {
                MarkPositions loaded = (MarkPositions) ois.readObject();
                // The file passed in replaces whatever file was serialized with the object, so
                // save writes back where the marks were loaded from.
                loaded.m_file = file;
                Logger.debug("Loaded: "+loaded.m_markPositions.size()+" marks from file: "+file);
                return loaded;
            }
            finally
            {
                ois.close();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to load marks from: "+file, e);
        }
    }
    
    public static MarkPositions create()
    {
    	return new MarkPositions();
    }
    
	protected MarkPositions()
    { 
    }
    
    public Serializable getMetaInfo() {
        return m_metaInfo;
    }
    
    public void setMetaInfo(Serializable metaInfo) {
        m_metaInfo = metaInfo;
    }
    
    /**
     * Returns the live set; changing a mark's startMS through it leaves the tree out of order
     * until save rebuilds it.
     */
    public SortedSet getMarks() {
        return m_markPositions;
    }
    
    public Mark findMark(long pos)
    {
    	for (Iterator iterator = m_markPositions.iterator(); iterator.hasNext();)
		{
			Mark m = (Mark) iterator.next();
			if (m.startMS == pos)
			{
				return m;
			}
		}
    	return null;
    }
    
    /**
     * Overlaps are counted twice: marks 1000+2000 and 2000+2000 give 4000.
     */
    public long getTotalLength()
    {
    	long totalLen = 0;
    	for (Iterator iterator = m_markPositions.iterator(); iterator.hasNext();)
		{
			Mark m = (Mark) iterator.next();
			totalLen += m.lenMS;
		}
    	return totalLen;
    }
    
    public boolean truncate(long newLength) 
    {
    	boolean changed = false;
    	List toRemove = new ArrayList();
    	for (Iterator iterator = m_markPositions.iterator(); iterator.hasNext();)
		{
			Mark m = (Mark) iterator.next();
			// Example with newLength 5000: 1000+2000 is kept, 4000+3000 shrinks to length 1000,
			// and 6000+500 is removed. A mark ending exactly at 5000 takes the shrink branch and
			// keeps its length, but the method still reports a change.
			if (m.startMS+m.lenMS < newLength)
			{
				//skip
				continue;
			}
			else if (newLength >= m.startMS && newLength <= m.startMS+m.lenMS)
			{
				//possible shrink
                Logger.debug("truncate shrinking: "+m+" new len: "+(newLength - m.startMS));
				m.lenMS = newLength - m.startMS;
				changed = true;
			}
			else
			{
				//definite remove
                Logger.debug("truncate removing: "+m);
				toRemove.add(m);
				changed = true;
			}
		}
    	// Removal waits until after the loop because changing the TreeSet while its iterator runs
    	// would throw ConcurrentModificationException.
    	m_markPositions.removeAll(toRemove);
    	return changed;
    }
    
    public void addMark(Mark m) {
        // add fails when a mark with the same start exists; removing that one and adding again
        // puts the new mark in its place.
        if (!m_markPositions.add(m)) {
            m_markPositions.remove(m);
            m_markPositions.add(m);
        }
    }
    
    public void removeMark(Mark m) {
    	if (m == null)	
    	{
    		return;
    	}
        m_markPositions.remove(m);
    }
    
    public void mergeMark(Mark newMark)
    {
    	long mEnd = newMark.startMS + newMark.lenMS;
    	// Iterates over a copy so that marks can be removed from the set inside the loop.
    	for (Iterator iterator = new ArrayList(m_markPositions).iterator(); iterator.hasNext();)
		{
			Mark m = (Mark) iterator.next();
			long mmEnd = m.startMS + m.lenMS;
			if (newMark.startMS >= m.startMS && mEnd <= mmEnd)
			{
				//inside current
				return;
			}
			else if (newMark.startMS >= m.startMS && mmEnd > newMark.startMS)
			{
				//covers start
				newMark.startMS = m.startMS;
				// Example: existing 1000+2000 (ends 3000) and new 2500+1500 (ends 4000) become
				// 1000+3000, still ending at 4000.
				newMark.lenMS = m.lenMS + (mEnd - mmEnd);  
				m_markPositions.remove(m);
			}
			else if (newMark.startMS < m.startMS && mEnd >= m.startMS && mEnd <= mmEnd)
			{
				//covers end
				newMark.lenMS = mmEnd - newMark.startMS;
				// Example: new 500+1000 and existing 1000+2000 become 500+2500, ending where the
				// existing mark ended.
				m_markPositions.remove(m);
			}
			else if (newMark.startMS < m.startMS && mEnd > mmEnd)
			{
				//covers whole
				m_markPositions.remove(m);
			}
		}
    	m_markPositions.add(newMark);
    }
    
    public boolean deleteFile()
    {
        // Returns true when there is no file, no file on disk, or deletion succeeded.
        return m_file == null || !m_file.exists() || m_file.delete();
    }
    
    public void save()
    {
        if (m_file == null) return;

        // Adding the marks to a fresh set puts back in order any mark whose startMS was changed in
        // place; of marks sharing a start, only the first in iteration order survives.
        TreeSet trunc = new TreeSet();
        for (Iterator iterator = m_markPositions.iterator(); iterator.hasNext();)
		{
			Mark m = (Mark) iterator.next();
			trunc.add(m);
		}
        m_markPositions = trunc;
        
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(m_file, false));
            try
            {
                // Serializes the whole object, so the metadata and every mark's obj must be
                // serializable or the write fails with a RuntimeException.
                oos.writeObject(this);
            }
            finally
            {
                oos.close();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to save marks to: "+m_file, e);
        }
    }

    /**
     * One mark: a start and a length in milliseconds, with what it carries (a caption, a zoom
     * area, annotations). Marks are ordered, and the same in a set, by their start alone.
     */
    public static class Mark implements Serializable, Comparable {
        private static final long serialVersionUID = 1L;
        public long startMS;
        public long lenMS;
        public Object obj;

        public Mark(long startMS, long lenMS) {
            this(startMS, lenMS, null);
        }

        public Mark(long startMS, long lenMS, Object obj) {
            this.startMS = startMS;
            this.lenMS = lenMS;
            this.obj = obj;
        }

        public int compareTo(Object o) {
            return Long.compare(startMS, ((Mark) o).startMS);
        }

        public String toString() {
            // Prints, for example, "Mark[1000+2000]" when obj is null.
            return "Mark[" + startMS + "+" + lenMS + (obj == null ? "" : " " + obj) + "]";
        }
    }
}
