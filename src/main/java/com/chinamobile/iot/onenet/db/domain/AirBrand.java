package com.chinamobile.iot.onenet.db.domain;

// 空调品牌（调用方未读写任何成员）
public class AirBrand {
}
