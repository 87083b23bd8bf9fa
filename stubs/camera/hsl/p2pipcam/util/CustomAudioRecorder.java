/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) talk-back recorder, which records the microphone and
 * hands each chunk to AudioRecordResult. No camera can take the talk data here, so it does not open
 * the microphone; it only keeps the recording state.
 */
package hsl.p2pipcam.util;

public class CustomAudioRecorder {

	/** 采集到的音频数据回调 */
	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private final AudioRecordResult result;
	private boolean recording;

	public CustomAudioRecorder(AudioRecordResult result) {
		this.result = result;
	}

	public void StartRecord() {
		recording = true;
	}

	public void StopRecord() {
		recording = false;
	}

	public void releaseRecord() {
		recording = false;
	}
}
