/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class SearchAlbumNewData {
	private final java.util.List<AlbumInfo> albums;

	public SearchAlbumNewData(java.util.List<AlbumInfo> albums) { this.albums = albums; }

	public java.util.List<AlbumInfo> getAlbums() { return albums; }
}
