/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) NativeCaller. No camera can be reached here, so
 * setting a parameter is refused (returns 0).
 */
package hsl.p2pipcam.nativecaller;

public class NativeCaller {

	/** 设置设备参数，返回大于0表示成功 */
	public static int SetParam(long userid, int type, String json) {
		return 0;
	}
}
