/*
 * Stand-in for the Migu music SDK (a catalogue service, not served): its requests, answered from a
 * small catalogue file (setting homeiot.migu, by default stubs/migu/catalogue.json) of songs,
 * albums, singers, tag groups and music sheets. Each answer comes later on the main thread, as
 * onStart, then onSuccess or onFailed, then onFinish. Ranges are [start, end); pages count from 1.
 */
package com.rich.czlylibary.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.rich.czlylibary.bean.AlbumInfo;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.GroupInfo;
import com.rich.czlylibary.bean.MiguSheetMusicInfo;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;
import com.rich.czlylibary.bean.QueryTagInfo;
import com.rich.czlylibary.bean.QueryTagMusicInfo;
import com.rich.czlylibary.bean.SearchAlbumNewData;
import com.rich.czlylibary.bean.SearchAlbumsNewResult;
import com.rich.czlylibary.bean.SearchSection;
import com.rich.czlylibary.bean.SearchSingerNewData;
import com.rich.czlylibary.bean.SearchSingerNewResult;
import com.rich.czlylibary.bean.SearchSongNewData;
import com.rich.czlylibary.bean.SearchSongNewResult;
import com.rich.czlylibary.bean.SearchTagSongNewResult;
import com.rich.czlylibary.bean.SingerInfo;
import com.rich.czlylibary.bean.TagInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class HttpClientManager {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Gson GSON = new Gson();

	static class Sheet {
		String musicSheetId, musicSheetName;
		List<String> musicIds;
	}

	static class Catalogue {
		List<SingerInfo> singers;
		List<AlbumInfo> albums;
		List<MusicInfo> songs;
		List<GroupInfo> tagGroups;
		List<Sheet> sheets;
	}

	private static Catalogue catalogue;

	static synchronized Catalogue catalogue() {
		if (catalogue == null) {
			try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("homeiot.migu", "stubs/migu/catalogue.json")), StandardCharsets.UTF_8)) {
				catalogue = GSON.fromJson(in, Catalogue.class);
			} catch (IOException e) {
				throw new IllegalStateException("no Migu catalogue", e);
			}
		}
		return catalogue;
	}

	private static <T> void answer(ResultCallback<T> callback, T result, String error) {
		MAIN.post(() -> {
			callback.onStart();
			if (error == null) {
				callback.onSuccess(result);
			} else {
				callback.onFailed("404", error);
			}
			callback.onFinish();
		});
	}

	private static <T> List<T> slice(List<T> all, int start, int end) {
		return new ArrayList<T>(all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(end, start), all.size())));
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		page = Math.max(page, 1);
		return slice(all, (page - 1) * size, page * size);
	}

	private static List<MusicInfo> songs(Predicate<MusicInfo> which) {
		List<MusicInfo> out = new ArrayList<MusicInfo>();
		for (MusicInfo song : catalogue().songs) {
			if (which.test(song)) {
				out.add(song);
			}
		}
		return out;
	}

	private static boolean has(String text, String key) {
		return text != null && text.toLowerCase().contains(key.toLowerCase());
	}

	private static Sheet sheet(String id) {
		for (Sheet s : catalogue().sheets) {
			if (s.musicSheetId.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static List<MusicInfo> songsOf(Sheet sheet, boolean playableOnly) {
		return songs(song -> sheet.musicIds.contains(song.getMusicId()) && !(playableOnly && (song.getListenUrl() == null || song.getListenUrl().isEmpty())));
	}

	private static void sheetSongs(String id, String start, String end, boolean playableOnly, ResultCallback<QuerySheetMusicInfo> callback) {
		Sheet sheet = sheet(id);
		if (sheet == null) {
			answer(callback, null, "歌单不存在");
			return;
		}
		List<MusicInfo> all = songsOf(sheet, playableOnly);
		answer(callback, (QuerySheetMusicInfo) new QuerySheetMusicInfo().fill(all.size(), slice(all, Integer.parseInt(start), Integer.parseInt(end))), null);
	}

	/** 歌单（榜单）的歌曲，去掉没有播放地址的 */
	public static void findSongByMusicSheetIdTakeOutNullMusic(String id, String start, String end, ResultCallback<QuerySheetMusicInfo> callback) {
		sheetSongs(id, start, end, true, callback);
	}

	public static void findSongByMusicSheetId(String id, String start, String end, ResultCallback<QuerySheetMusicInfo> callback) {
		sheetSongs(id, start, end, false, callback);
	}

	public static void findAllTag(ResultCallback<QueryTagInfo> callback) {
		answer(callback, new QueryTagInfo(catalogue().tagGroups), null);
	}

	public static void findSongPageByTagId(int start, int end, int tagId, ResultCallback<QueryTagMusicInfo> callback) {
		List<MusicInfo> all = songs(song -> song.getTagIds().contains(String.valueOf(tagId)));
		answer(callback, (QueryTagMusicInfo) new QueryTagMusicInfo().fill(all.size(), slice(all, start, end)), null);
	}

	/** 名称含 key 的标签下的歌曲 */
	public static void searchTagMusicByKey(String key, int start, int end, int a, int b, ResultCallback<SearchTagSongNewResult> callback) {
		List<String> tags = new ArrayList<String>();
		for (GroupInfo group : catalogue().tagGroups) {
			for (TagInfo tag : group.getTagInfos()) {
				if (has(tag.getTagName(), key)) {
					tags.add(tag.getTagId());
				}
			}
		}
		List<MusicInfo> all = songs(song -> song.getTagIds().stream().anyMatch(tags::contains));
		answer(callback, (SearchTagSongNewResult) new SearchTagSongNewResult().fill(all.size(), slice(all, start, end)), null);
	}

	/** 歌名、歌手或专辑名含 key 的歌曲 */
	public static void searchMusicByKey(String key, int page, int size, int a, int b, int c, ResultCallback<SearchSongNewResult> callback) {
		if (key == null || key.trim().isEmpty()) {
			answer(callback, new SearchSongNewResult(new SearchSection<SearchSongNewData>(1, "关键字为空", null)), null);
			return;
		}
		List<MusicInfo> all = songs(song -> has(song.getMusicName(), key) || has(song.getSingerName(), key) || has(song.getAlbumName(), key));
		answer(callback, new SearchSongNewResult(new SearchSection<SearchSongNewData>(0, "", (SearchSongNewData) new SearchSongNewData().fill(all.size(), page(all, page, size)))), null);
	}

	public static void searchAlbumByKey(String key, int page, int size, int a, int b, ResultCallback<SearchAlbumsNewResult> callback) {
		List<AlbumInfo> all = new ArrayList<AlbumInfo>();
		for (AlbumInfo album : catalogue().albums) {
			if (has(album.getAlbumName(), key) || has(album.getSingerName(), key)) {
				all.add(album);
			}
		}
		answer(callback, new SearchAlbumsNewResult(new SearchSection<SearchAlbumNewData>(0, "", new SearchAlbumNewData(page(all, page, size)))), null);
	}

	public static void searchSingerByKey(String key, int page, int size, int a, int b, ResultCallback<SearchSingerNewResult> callback) {
		List<SingerInfo> all = new ArrayList<SingerInfo>();
		for (SingerInfo singer : catalogue().singers) {
			if (has(singer.getSingerName(), key)) {
				all.add(singer);
			}
		}
		answer(callback, new SearchSingerNewResult(new SearchSection<SearchSingerNewData>(0, "", new SearchSingerNewData(page(all, page, size)))), null);
	}

	public static void getAlbumMusicByAlbumId(String albumId, int page, int size, ResultCallback<AlbumMusicResult> callback) {
		List<MusicInfo> all = songs(song -> albumId.equals(song.getAlbumId()));
		answer(callback, all.isEmpty() ? null : (AlbumMusicResult) new AlbumMusicResult().fill(all.size(), page(all, page, size)), all.isEmpty() ? "专辑不存在" : null);
	}

	public static void findMusicInfoByid(String musicId, ResultCallback<MusicinfoResult> callback) {
		List<MusicInfo> found = songs(song -> song.getMusicId().equals(musicId));
		answer(callback, found.isEmpty() ? null : new MusicinfoResult(found.get(0)), found.isEmpty() ? "歌曲不存在" : null);
	}

	public static void getMiguAlbumInfo(MiguResultCallback<String> callback) {
		answer(callback, GSON.toJson(catalogue().albums), null);
	}

	public static void getMiguSheetMusicInfo(String playListId, String playListType, ResultCallback<MiguSheetMusicInfo> callback) {
		Sheet sheet = sheet(playListId);
		List<MusicInfo> all = sheet == null ? null : songsOf(sheet, false);
		answer(callback, sheet == null ? null : (MiguSheetMusicInfo) new MiguSheetMusicInfo().fill(all.size(), all), sheet == null ? "歌单不存在" : null);
	}

	/** 新歌：全部新歌榜（1963）的歌曲 */
	public static void getMiguNewSongInfo(MiguResultCallback<String> callback) {
		Sheet sheet = sheet("1963");
		answer(callback, GSON.toJson(sheet == null ? new ArrayList<MusicInfo>() : songsOf(sheet, false)), null);
	}

	/** 榜单：各歌单的编号与名称 */
	public static void getMiguRankInfo(MiguResultCallback<String> callback) {
		List<Sheet> ranks = new ArrayList<Sheet>();
		for (Sheet s : catalogue().sheets) {
			Sheet rank = new Sheet();
			rank.musicSheetId = s.musicSheetId;
			rank.musicSheetName = s.musicSheetName;
			ranks.add(rank);
		}
		answer(callback, GSON.toJson(ranks), null);
	}
}
