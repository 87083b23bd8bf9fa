/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) audio frame: a header and its PCM bytes.
 */
package hsl.p2pipcam.util;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
