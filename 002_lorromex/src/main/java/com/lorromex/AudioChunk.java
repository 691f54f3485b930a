/*
 * Holds a byte array and a separately supplied length for it.
 */
package com.lorromex;

class AudioChunk 
{
	public int length;
	public byte[] data;
	
	public AudioChunk(byte[] data,int length) 
	{
		this.data=data;
		this.length=length;
	}
}
