/*
 * Unchecked exception that startCapture throws when no audio line opens.
 */
package com.lorromex.proxy;

public class FailedToOpenAudioDevice extends RuntimeException {
}
