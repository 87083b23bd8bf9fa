/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) BridgeService, the service through which the SDK's
 * native layer calls back into the app. It keeps the listeners the screens register; the stand-in
 * DeviceSDK reports device status through it (there is no P2P link, so the reports say offline).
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
}
