/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) audio player, which plays the camera's PCM frames from
 * a CustomBuffer. No camera audio arrives here, so it only keeps the playing state the screens read.
 */
package hsl.p2pipcam.util;

public class AudioPlayer {
	private final CustomBuffer buffer;
	private volatile boolean playing;

	public AudioPlayer(CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public void AudioPlayStart() {
		playing = true;
	}

	public void AudioPlayStop() {
		playing = false;
		buffer.ClearAll();
	}

	public boolean isAudioPlaying() {
		return playing;
	}
}
