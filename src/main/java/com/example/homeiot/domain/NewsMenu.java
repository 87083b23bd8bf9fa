/*
 * Plain holder that Gson fills from JSON; field names must match the JSON keys, and keys missing
 * from the JSON leave their fields null.
 */
package com.example.homeiot.domain;

import java.util.List;

/**
 * Gson解析用的菜单数据：data[].children[].url
 */
public class NewsMenu {

	public List<NewsMenuData> data;

	public class NewsMenuData {
		public List<NewsTabData> children;
	}

	public class NewsTabData {
		public String url;
	}
}
