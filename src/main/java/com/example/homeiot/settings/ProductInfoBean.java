/*
 * Holds a single name, set once in the constructor.
 */
package com.example.homeiot.settings;

/**
 * 拖动排序列表的条目，只保存名称
 */
public class ProductInfoBean {

	private String productName;

	public ProductInfoBean(String productName) {
		this.productName = productName;
	}
}
