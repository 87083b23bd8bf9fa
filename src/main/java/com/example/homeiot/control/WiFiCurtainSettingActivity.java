package com.example.homeiot.control;

import com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity;

/**
 * WiFi窗帘设置：与设备编辑（flag update）的窗帘界面相同
 */
public class WiFiCurtainSettingActivity extends AddZigbeeCurtainActivity {
}
