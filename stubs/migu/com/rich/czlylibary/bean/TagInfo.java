/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class TagInfo {
	private String tagId, tagName, remark;
	private int priority;

	public String getTagId() { return tagId; }
	public String getTagName() { return tagName; }
	public String getRemark() { return remark; }
	public int getPriority() { return priority; }
}
