/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) BridgeService, the service through which the SDK's
 * native layer calls back into the app. It keeps the listeners the screens register; the stand-in
 * DeviceSDK reports status, parameters, the card's recordings and playback positions through it.
 */
package hsl.p2pipcam.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
	private static DeviceStatusListener deviceStatusListener;
	private static PlayListener playListener;
	private static SettingsListener settingsListener;
	private static RecorderListener recorderListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setDeviceStatusListener(DeviceStatusListener listener) {
		deviceStatusListener = listener;
	}

	public static void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	public static void setSettingsListener(SettingsListener listener) {
		settingsListener = listener;
	}

	/** 当前的设置回调（设置界面关闭时交还给之前的界面） */
	public static SettingsListener getSettingsListener() {
		return settingsListener;
	}

	public static void setRecorderListener(RecorderListener listener) {
		recorderListener = listener;
	}

	/** 把设备状态交给当前注册的监听（由 DeviceSDK 调用） */
	public static void reportDeviceStatus(long userid, int status) {
		DeviceStatusListener listener = deviceStatusListener;
		if (listener != null) {
			listener.receiveDeviceStatus(userid, status);
		}
	}

	public static void reportGetParam(long userid, int type, String json) {
		SettingsListener listener = settingsListener;
		if (listener != null) {
			listener.callBack_getParam(userid, type, json);
		}
	}

	public static void reportSetParam(long userid, int type, int result) {
		SettingsListener listener = settingsListener;
		if (listener != null) {
			listener.callBack_setParam(userid, type, result);
		}
	}

	public static void reportRecordFile(long userid, int count, String fname, String date, int size) {
		SettingsListener listener = settingsListener;
		if (listener != null) {
			listener.recordFileList(userid, count, fname, date, size);
		}
	}

	public static void reportRecordPlayPos(long userid, int position) {
		RecorderListener listener = recorderListener;
		if (listener != null) {
			listener.callBack_RecordPlayPos(userid, position);
		}
	}
}
