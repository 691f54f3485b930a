/*
 * Keeps the last n values in a ring of slots and averages the filled ones; after n adds each new
 * value overwrites the oldest.
 */
package com.lorromex.common;

import java.util.Arrays;

public class RollingAverage
{
	float[] samples;
	int index = 0;
	
	public RollingAverage(int n)
	{
		samples = new float[n];
		// -1 marks a slot that has not been filled yet
		Arrays.fill(samples, -1);
	}
	
	public void add(float val)
	{
		samples[index++] = val;
		if (index == samples.length)
		{
			index = 0;
		}
	}
	
	public float average()
	{
		float total = 0;
		int count = 0;
		for (float f : samples)
		{
			// A real sample of -1 is skipped too; with none filled the result is 0, and after
			// adding 2 and 4 to three slots it is 3.
			if (f != -1)
			{
				total += f;
				++count;
			}
		}
		return count != 0 ? total/count : 0;
	}
}
