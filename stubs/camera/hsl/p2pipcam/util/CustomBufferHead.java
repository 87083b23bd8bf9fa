/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) audio frame header.
 */
package hsl.p2pipcam.util;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
