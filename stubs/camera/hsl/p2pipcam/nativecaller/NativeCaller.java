/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) NativeCaller: setting a parameter on the stand-in
 * camera of DeviceSDK, which also reports the result as SettingsListener.callBack_setParam.
 */
package hsl.p2pipcam.nativecaller;

import hsl.p2pipcam.activity.BridgeService;

public class NativeCaller {

	/** 设置设备参数，返回大于0表示成功 */
	public static int SetParam(long userid, int type, String json) {
		int result = DeviceSDK.setParam(userid, type, json);
		BridgeService.reportSetParam(userid, type, result);
		return result;
	}
}
