/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class SearchAlbumsNewResult {
	private final SearchSection<SearchAlbumNewData> searchAlbum;

	public SearchAlbumsNewResult(SearchSection<SearchAlbumNewData> searchAlbum) { this.searchAlbum = searchAlbum; }

	public SearchSection<SearchAlbumNewData> getSearchAlbum() { return searchAlbum; }
}
