/*
 * Callback that receives one chunk of captured audio bytes per call.
 */
package com.lorromex.capture;

interface AudioDataListener
{
    public abstract void receiveAudio(byte[] m_barr);
}
