/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class SearchSingerNewResult {
	private final SearchSection<SearchSingerNewData> searchSinger;

	public SearchSingerNewResult(SearchSection<SearchSingerNewData> searchSinger) { this.searchSinger = searchSinger; }

	public SearchSection<SearchSingerNewData> getSearchSinger() { return searchSinger; }
}
