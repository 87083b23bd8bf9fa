/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

public class MusicInfo {
	private String musicId, musicName, singerId, singerName, albumId, albumName, listenUrl, lrc;
	private java.util.List<String> tagIds = new java.util.ArrayList<>();

	public String getMusicId() { return musicId; }
	public String getMusicName() { return musicName; }
	public String getSingerName() { return singerName; }
	public String getAlbumId() { return albumId; }
	public String getAlbumName() { return albumName; }
	public String getListenUrl() { return listenUrl; }
	public String getLrc() { return lrc; }
	public java.util.List<String> getTagIds() { return tagIds; }
}
