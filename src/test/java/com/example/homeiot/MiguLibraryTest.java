/*
 * Runs the Migu library singleton through a search, a tag's song list, a song's info, a chart and
 * two refused requests. Each success or error callback adds one string to a shared list. Every
 * request is queued before the main looper is idled once, so all callbacks arrive only at that
 * idle. The final assertion then checks both their text and their order.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.migu.MiguManager;
import com.rich.czlylibary.bean.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Migu library as the README's example uses it: a search, a tag's songs, a song's info. */
@RunWith(RobolectricTestRunner.class)
public class MiguLibraryTest {

	/**
	 * Keeps the songs' order, so List.toString in the assertion gives the bracketed form, e.g.
	 * [晨光, 雨后]; an empty list gives [].
	 */
	static List<String> names(List<MusicInfo> songs) {
		List<String> out = new ArrayList<String>();
		for (MusicInfo song : songs) out.add(song.getMusicName());
		return out;
	}

	@Test
	public void searchATagsSongsAndASongsInfo() {
		MiguManager migu = MiguManager.getInstance();
		migu.init(RuntimeEnvironment.getApplication());
		List<String> answers = new ArrayList<String>();
		// Page 1 of size 2: the total count 3 is reported apart from the two songs returned,
		// giving "search 3 [晨光, 雨后]".
		migu.searchSong("林夏", 1, 2, data -> answers.add("search " + data.getTotalCount() + " " + names(data.getMusicInfos())), answers::add);
		migu.getTagSongList(102, 1, 10, info -> answers.add("tag " + names(info.getMusicInfos())), answers::add);
		migu.getSongInfo("600004", info -> answers.add("info " + info.getMusicInfo().getMusicName() + " " + info.getMusicInfo().getSingerName()), answers::add);
		migu.getTop("1963", 1, 10, sheet -> answers.add("playable " + names(sheet.getMusicInfos())), answers::add);
		// A blank key and an unknown song id must reach the error callbacks, whose messages are
		// added to the list as they are.
		migu.searchSong(" ", 1, 10, data -> answers.add("no key searched"), answers::add);
		migu.getSongInfo("999999", info -> answers.add("unknown song found"), answers::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("search 3 [晨光, 雨后]", "tag [雨后, 夜航, 归途]", "info 远方 周远", "playable [归途, Blue Sky]", "关键字为空", "歌曲不存在"), answers);
	}
}
