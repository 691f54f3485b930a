/*
 * Reads a demo's section list from a serialized file and builds time marks for its sections. The
 * constructor loads the title, sections, start time and optional comment; section audio lives in
 * sibling files named after each section id. loadMarks reuses saved marks, or derives them by
 * walking the sections in order. While doing so it first replaces any recorded section audio that
 * is shorter than the demo's own. remapMarks then translates those marks through a SelectionStore.
 */
package com.lorromex;

import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;
import com.lorromex.modify.SelectionStore;
import com.lorromex.modify.TimeRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Loads the sections of a demo and their audio.
 */
public class DemoFile
{
	public static MarkPositions loadMarks(String basePath)
	{
		MarkPositions markPos = MarkPositions.load(TempDirectory.positionFile(basePath + ".demo"));
		
		// Marks are built only when none were saved; the stored metadata is used as the base path
		// of the demo to rebuild from.
		if (markPos.getMarks().isEmpty())
		{	
			DemoFile demoSections = new DemoFile((String)markPos.getMetaInfo());

			int i = 0;
			long currentPos = 0;
			for (String script : (List<String>)demoSections.getScripts())
			{
				// Example: demo audio 1000 and recorded 1500 give the mark (0, 1000), and the next
				// mark starts at 1500, since starts advance by the section file's own duration.
				long audioLength = demoSections.getAudioLength(i);
				String sectionFile = SelectionStore.selectionKey(basePath, i);
				if (AudioFileReader.getDurationFrames(sectionFile) < audioLength)
				{
					Log.info("Script section audio recorded is less than audio in demo section so rewriting with demo audio id: " + i + " (recorded: " + AudioFileReader.getDurationFrames(sectionFile) + " section: " + audioLength + ").");
					// The old file and any internal audio are removed first, then the demo audio
					// is copied in 8192-byte blocks until read returns 0 or less.
					AudioFileWriter.deleteFile(sectionFile);
					
					if (AudioUtil.hasInternalAudio(sectionFile))
					{
						Log.info("Deleting internal audio since complete audio wasn't recorded for section." );
						AudioUtil.deleteInternalAudio(sectionFile);
					}
					
					ByteSource source = demoSections.openAudio(i, 0);
					AudioSink dest = new AudioFileWriter(sectionFile, source.getFormat());
					
					byte[] buf = new byte[8192];
					int count;
					while ((count = source.read(buf)) > 0)
					{				
						dest.write(buf, count);
					}
					
					dest.close();
					
					source.close();
				}
				
				long len = AudioFileReader.getDurationFrames(sectionFile);

				markPos.getMarks().add(new MarkPositions.Mark(currentPos,audioLength,script));
				currentPos += len;
				i++;
			}
			
			markPos.save();
		}
		
		return markPos;
	}
	
	public static MarkPositions remapMarks(String basePath,SelectionStore audioMap)
	{
		MarkPositions source = loadMarks(basePath);
		
		MarkPositions dest = MarkPositions.create();
		dest.setMetaInfo(source.getMetaInfo());
		
		for (MarkPositions.Mark m : (SortedSet<MarkPositions.Mark>)source.getMarks())
		{
			// The mark is mapped as an inclusive range. Example: start 1000, length 2000 asks for
			// 1000..2999; a result of 400..1399 gives start 400, length 1000.
			TimeRange existingRegion = audioMap.computeTimeRange(m.startMS,m.startMS+m.lenMS-1);
			long m_start = existingRegion.start;
			long m_len = (existingRegion.end-existingRegion.start)+1;
			
			if (m_len > 500) //At least 1/2 second otherwise don't include it
			   dest.getMarks().add(new MarkPositions.Mark(m_start,m_len,m.obj));
		}
	
		return dest;
	}

	public static boolean hasDemo(String basePath)
	{
		return TempDirectory.positionFile(basePath + ".demo").exists();
	}
	
	private String basePath;
	private String title;
	private List sections;
	private File file;
	private long startTime;
	private String comment;
	
	public DemoFile(String basePath)
	{
		this.basePath = basePath;
		
		file = TempDirectory.fileInDir(basePath, ".demo");
		if (!file.exists())
		{
			Log.info("Loading empty demo sections since no file: " + file);
			sections = new ArrayList();
			startTime = System.currentTimeMillis(); //Start time is current if no demo file
			return;
		}
		
		Log.info("Loading demo sections from file: " + file);
		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try
			{	
				title = in.readUTF();
				sections = (List)in.readObject();
				
				
				// Start time and comment are optional trailing fields, detected with available().
				// Without a stored start time, the first section's id is used, and with no
				// sections the file's modification time.
				if (in.available() > 0)
					startTime = in.readLong();
				else if (!sections.isEmpty())
					startTime = Long.valueOf(((DemoSections$Section)sections.get(0)).id);
				else
					startTime = file.lastModified(); //Fall back to file update time
				
				if (in.available() > 0) {
				    comment = in.readUTF();
				    if (comment.length() == 0) {
				        comment = null;
				    }
				}
			} finally
			{
				in.close();
			}			
		} catch (Exception e)
		{
			// Any read or cast failure becomes an unchecked exception naming the file.
			throw new RuntimeException("Failed to load demo sections from: " + file,e);
		}
		
		Log.info("Loaded this many demo sections: " + sections.size());
		for (DemoSections$Section section : (List<DemoSections$Section>)sections)
		{
			Log.info(section);
		}
	}
	
	public List getScripts()
	{
		List scripts = new ArrayList();
		for (DemoSections$Section section : (List<DemoSections$Section>)sections)
		{
			scripts.add(section.script);
			
		}
		
		return scripts;
	}
	
	
	
	public long getAudioLength(int sectionNo)
	{
		return AudioFileReader.getDurationFrames(sectionPath(sectionNo));
	}
	
	/**
	 * Sections without an audio file yield a NullAudioReader instead of failing.
	 */
	public ByteSource openAudio(int n,long offsetBytes)
	{
		if (!hasAudio(n))
		{
			return new NullAudioReader(this);
		}
		return new AudioFileReader(sectionPath(n),offsetBytes);
	}
	
	public boolean hasAudio(int n)
	{
		return AudioFileReader.exists(sectionPath(n));
	}

	
	
	/**
	 * Any other index must be valid for sections, or List.get throws.
	 */
	private String sectionPath(int n)
	{
		//-100 means silence
		if (n == -100)
			return silencePath();
		else
			return basePath + ".demo." + ((DemoSections$Section)sections.get(n)).id;
	}

	private static long classLoadTime = System.currentTimeMillis();
	
	private String silencePath()
	{
		return basePath + ".demo.silence";
	}
}
