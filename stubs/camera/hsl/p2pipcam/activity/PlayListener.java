/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) live play callback, delivered through BridgeService.
 */
package hsl.p2pipcam.activity;

public interface PlayListener {
	void cameraGetParamsResult(long userid, String params);

	/** 实时音频 PCM 数据 */
	void callBackAudioData(long userID, byte[] pcm, int size);

	/** 实时视频 H264 帧 */
	void callBackVideoData(long userID, byte[] h264Frame, int type, int size);

	void smartAlarmCodeGetParamsResult(long userid, String params);

	/** 报警通知 */
	void smartAlarmNotify(long userid, String params);
}
