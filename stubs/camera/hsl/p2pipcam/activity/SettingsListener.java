/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) settings callback, delivered through BridgeService:
 * replies to DeviceSDK.getDeviceParam / setDeviceParam and the record file list.
 */
package hsl.p2pipcam.activity;

public interface SettingsListener {
	/** 获取参数的回复，param 为 JSON 文本 */
	void callBack_getParam(long UserID, long nType, String param);

	/** 设置参数的结果 */
	void callBack_setParam(long UserID, long nType, int nResult);

	/** 录像文件列表，每个文件回调一次，filecount 为文件总数 */
	void recordFileList(long UserID, int filecount, String fname, String strDate, int size);
}
