/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) native DeviceSDK. The real one reaches the camera over
 * its P2P cloud through a native library; neither is here. It hands out device handles, and opening a
 * device reports "connecting" then "offline" (status 0, then 9) through BridgeService; stream, audio,
 * talk, PTZ, record and parameter calls do nothing, and those that return a result report failure (0).
 */
package hsl.p2pipcam.nativecaller;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.MyRender;

import java.util.HashMap;
import java.util.Map;

public class DeviceSDK {
	/** 设备状态：连接中 */
	private static final int STATUS_CONNECTING = 0;
	/** 设备状态：不在线 */
	private static final int STATUS_OFFLINE = 9;

	private static final Map<Long, String> devices = new HashMap<Long, String>();
	private static long nextUserid = 1;

	public static void networkDetect() {
	}

	/** 创建设备，返回设备句柄（大于0） */
	public static synchronized long createDevice(String user, String pwd, String host, int port,
			String did, int type) {
		long userid = nextUserid++;
		devices.put(userid, did);
		return userid;
	}

	/** 打开（连接）设备；无法连到摄像头，报告连接中后报告不在线 */
	public static void openDevice(long userid) {
		synchronized (DeviceSDK.class) {
			if (!devices.containsKey(userid)) {
				return;
			}
		}
		BridgeService.reportDeviceStatus(userid, STATUS_CONNECTING);
		BridgeService.reportDeviceStatus(userid, STATUS_OFFLINE);
	}

	public static synchronized void destoryDevice(long userid) {
		devices.remove(userid);
	}

	public static void setRender(long userid, MyRender render) {
	}

	public static void startPlayStream(long userid, int stream, int quality) {
	}

	public static void stopPlayStream(long userid) {
	}

	public static void startPlayAudio(long userid, int type) {
	}

	public static void stopPlayAudio(long userid) {
	}

	public static void startTalk(long userid) {
	}

	public static void stopTalk(long userid) {
	}

	public static void SendTalkData(long userid, byte[] data, int len) {
	}

	public static void ptzControl(long userid, int command) {
	}

	public static void setDeviceParam(long userid, int type, String json) {
	}

	public static void getDeviceParam(long userid, int type) {
	}

	/** 拍照到文件，返回0表示失败 */
	public static int takeCapturePicture(long userid, String path) {
		return 0;
	}

	/** 开始录像到文件，返回0表示失败 */
	public static int takeStartRecord(long userid, String path, int width, int height, int rate) {
		return 0;
	}

	/** 结束录像，返回0表示失败 */
	public static int takeStopRecord(long userid) {
		return 0;
	}

	/** 查询设备上某时间段的录像文件（结果经 SettingsListener.recordFileList 回调） */
	public static void getRecordVideo(long userid, int startYear, int startMonth, int startDay,
			int endYear, int endMonth, int endDay) {
	}

	public static void setRecordRender(long userid, MyRender render) {
	}

	public static void startPlayRecord(long userid, String fname, int position) {
	}

	public static void playRecordPos(long userid, String fname, int position) {
	}

	public static void stopPlayRecord(long userid, String fname) {
	}
}
