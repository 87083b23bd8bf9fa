/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) audio frame buffer: a thread-safe queue of frames.
 */
package hsl.p2pipcam.util;

import java.util.LinkedList;

public class CustomBuffer {
	private final LinkedList<CustomBufferData> frames = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		frames.addLast(data);
	}

	public synchronized void ClearAll() {
		frames.clear();
	}
}
