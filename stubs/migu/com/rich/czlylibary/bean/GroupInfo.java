/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

import java.util.List;

public class GroupInfo {
	private String groupId, groupName, remark;
	private int priority;
	private List<TagInfo> tagInfos;

	public String getGroupId() { return groupId; }
	public String getGroupName() { return groupName; }
	public String getRemark() { return remark; }
	public int getPriority() { return priority; }
	public List<TagInfo> getTagInfos() { return tagInfos; }
}
