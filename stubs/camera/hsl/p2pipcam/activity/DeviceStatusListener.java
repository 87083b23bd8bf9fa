/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) device status callback, delivered through
 * BridgeService.
 */
package hsl.p2pipcam.activity;

public interface DeviceStatusListener {
	/**
	 * 设备状态：0 连接中，100 在线，101 连接错误，10 连接超时，9 不在线，5 无效ID，11 断开，1 用户名密码错误
	 */
	void receiveDeviceStatus(long userid, int status);
}
