/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

import java.util.List;

public class QueryTagInfo {
	private final List<GroupInfo> groupInfos;

	public QueryTagInfo(List<GroupInfo> groupInfos) { this.groupInfos = groupInfos; }

	public List<GroupInfo> getGroupInfos() { return groupInfos; }
}
