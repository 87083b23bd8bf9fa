/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class SearchSongNewResult {
	private final SearchSection<SearchSongNewData> searchSong;

	public SearchSongNewResult(SearchSection<SearchSongNewData> searchSong) { this.searchSong = searchSong; }

	public SearchSection<SearchSongNewData> getSearchSong() { return searchSong; }
}
