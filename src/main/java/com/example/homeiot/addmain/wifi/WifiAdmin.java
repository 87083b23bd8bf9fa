/*
 * Wraps the system WifiManager to turn WiFi on, scan, read the current connection and join a
 * network. A caller builds a configuration with CreateWifiInfo, which also removes any saved
 * network with the same SSID, then passes it to addNetwork to add and enable it. startScan stores
 * the results it reads straight away in mWifiList, and getWifiList returns that list until the
 * next call.
 */
package com.example.homeiot.addmain.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi管理：开关、扫描、连接指定WiFi、读取当前连接信息
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	// 最近一次扫描得到的WiFi列表
	private List<ScanResult> mWifiList;

	public WifiAdmin(Context context) {
		// The application context is used, so this object keeps no reference to the context that
		// was passed in.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WiFi状态：WifiManager.WIFI_STATE_DISABLING(0)、DISABLED(1)、ENABLING(2)、ENABLED(3)、UNKNOWN(4)
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	// 打开WiFi
	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	// 开始扫描，并保存当前的扫描结果
	public void startScan() {
		mWifiManager.startScan();
		// startScan only requests a scan, so the results read immediately afterwards are whatever
		// is available at that moment. getWifiList returns null until this method has run.
		mWifiList = mWifiManager.getScanResults();
	}

	// 得到扫描到的WiFi列表
	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	// 当前连接的WiFi名称，带双引号，如"\"home\""
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// Returns the text NULL when there is no connection info; otherwise it returns the SSID
		// exactly as the platform gives it.
		return (info == null) ? "NULL" : info.getSSID();
	}

	// 当前的IP地址（int），未连接时为0
	public int getIpAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return (info == null) ? 0 : info.getIpAddress();
	}

	// 当前连接的网络ID
	public int getNetWordId() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// Returns -1 when there is no connection info.
		return (info == null) ? -1 : info.getNetworkId();
	}

	// int型IP转成 x.x.x.x
	public String intToIp(int i) {
		// The int holds the lowest byte first; for example, 0x0100A8C0 becomes 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	// 添加一个网络并连接
	public void addNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);
		mWifiManager.enableNetwork(wcgID, true);
	}

	// 断开指定ID的网络
	public void disConnectionWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * 生成WiFi配置
	 * @param SSID WiFi名
	 * @param Password 密码
	 * @param Type 加密方式：1无密码，2 WEP，3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Saved configurations store the SSID in double quotes, so home becomes "home";
		// findSavedNetwork compares against the same quoted form.
		config.SSID = "\"" + SSID + "\"";

		// 已保存过同名网络的先移除
		WifiConfiguration tempConfig = findSavedNetwork(SSID);
		if (tempConfig != null) {
			// The removal happens while the configuration is being built, before any connect call,
			// so a saved network with this SSID is gone even if the caller never uses the result.
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		// Any Type other than 1, 2 or 3 returns a configuration with only the SSID set.
		if (Type == 1) { // 无密码
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (Type == 2) { // WEP
			config.hiddenSSID = true;
			// The password is quoted, and slot 0 is the key that wepTxKeyIndex selects below.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (Type == 3) { // WPA
			// The pre-shared key is quoted the same way as the SSID.
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	// 查找已保存的同名网络
	private WifiConfiguration findSavedNetwork(String SSID) {
		// May be null, in which case nothing is found and nothing is removed.
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (("\"" + SSID + "\"").equals(existingConfig.SSID)) {
				return existingConfig;
			}
		}
		return null;
	}
}
