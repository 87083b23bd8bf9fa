/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) remote record playback callback, delivered through
 * BridgeService.
 */
package hsl.p2pipcam.activity;

public interface RecorderListener {
	/** 点播录像的播放进度 */
	void callBack_RecordPlayPos(long nUserID, int position);
}
