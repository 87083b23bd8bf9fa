/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

import java.util.List;

/** Songs of a sheet, a tag, a search or an album: how many there are, and those of the asked range. */
public class MusicList {
	private int totalCount;
	private List<MusicInfo> musicInfos;

	public MusicList fill(int totalCount, List<MusicInfo> musicInfos) {
		this.totalCount = totalCount;
		this.musicInfos = musicInfos;
		return this;
	}

	public int getTotalCount() { return totalCount; }
	public List<MusicInfo> getMusicInfos() { return musicInfos; }
}
