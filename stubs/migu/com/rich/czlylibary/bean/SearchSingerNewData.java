/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class SearchSingerNewData {
	private final java.util.List<SingerInfo> singers;

	public SearchSingerNewData(java.util.List<SingerInfo> singers) { this.singers = singers; }

	public java.util.List<SingerInfo> getSingers() { return singers; }
}
