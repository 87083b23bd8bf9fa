/*
 * Wraps the Migu music SDK behind one singleton that fetches chart playlists, tags, search
 * results, album tracks, song details and raw info strings. Each public method starts one
 * asynchronous HttpClientManager request and adapts the SDK's four-method ResultCallback or
 * MiguResultCallback into two single-method MiguCallback listeners: one for the result and one for
 * an error message. The chart and tag-song methods turn a 1-based page number into start and end
 * offsets before calling the SDK, while the search methods pass page and size through unchanged.
 * The class keeps no mutable state between calls, so requests are independent and may overlap.
 */
package com.lib.migu;

import android.app.Application;

import com.lib.migu.bean.MiguTagResult;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.MiguSheetMusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;
import com.rich.czlylibary.bean.QueryTagInfo;
import com.rich.czlylibary.bean.QueryTagMusicInfo;
import com.rich.czlylibary.bean.SearchAlbumNewData;
import com.rich.czlylibary.bean.SearchAlbumsNewResult;
import com.rich.czlylibary.bean.SearchSingerNewData;
import com.rich.czlylibary.bean.SearchSingerNewResult;
import com.rich.czlylibary.bean.SearchSongNewData;
import com.rich.czlylibary.bean.SearchSongNewResult;
import com.rich.czlylibary.bean.SearchTagSongNewResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.MiguCzlySDK;
import com.rich.czlylibary.sdk.MiguResultCallback;
import com.rich.czlylibary.sdk.ResultCallback;

/**
 * Every request method returns immediately and reports later, through either its result callback
 * or its onError callback; onStart and onFinish are left empty, so neither listener learns when a
 * request begins or ends.
 */
public class MiguManager {
    /**
     * The four identity constants are read only by init, which hands them to the MiguCzlySDK
     * singleton; no query method passes them itself.
     */
    private static final String KEY = "YOUR_MIGU_KEY";
    private static final String DEVICEID = "YOUR_DEVICE_ID";
    private static final String PHONENUM = "10000000000";
    private static final String UID = "111111";

    //全部新歌榜
    private static final String TOP_NEW_ID = "1963";
    //全部原创榜
    private static final String TOP_CN_ID = "1965";
    //欧美精选榜
    private static final String TOP_EA_ID = "1964";
    //网络红歌榜
    private static final String TOP_NET_ID = "1962";
    //影视金曲榜
    private static final String TOP_MOVIE_ID = "1966";
    //推荐歌单（智选歌单）
    private static final String TOP_RECOMMEND_ID = "1781";

    /**
     * Holder idiom: the JVM builds mInstance when SingleHolder is first touched, which happens in
     * the first getInstance call, and class initialization runs once even if several threads make
     * that first call together.
     */
    private static class SingleHolder {
        public static MiguManager mInstance = new MiguManager();
    }

    /**
     * Every caller gets the same MiguManager object.
     */
    public static MiguManager getInstance() {
        return SingleHolder.mInstance;
    }

    /**
     * Chains the SDK's fluent setters on the object returned by init(application), so the device
     * id, uid, key and phone number all land on that one SDK instance.
     */
    public void init(Application application) {
        MiguCzlySDK.getInstance().init(application).setSmartDeviceId(DEVICEID).setUid(UID).setKey(KEY).setPhoneNum(PHONENUM);
    }

    /**
     * Converts a 1-based page into a half-open offset range and asks for that slice of the
     * playlist or chart identified by topId; for example page 3 with size 10 requests offsets "20"
     * to "30".
     */
    public void getTop(String topId, int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        // A page of 0 is treated as page 1, so callers may count from 0 or 1 for the first page;
        // negative pages are not adjusted and give negative offsets.
        if (page == 0) page = 1;
        // Overflow is not checked: a large page times size wraps around in int arithmetic before
        // it is converted to a string.
        int startNum = (page - 1) * size;
        int endNum = page * size;
        // The offsets go to the SDK as decimal strings built by concatenation, not as ints.
        HttpClientManager.findSongByMusicSheetIdTakeOutNullMusic(topId, startNum + "", endNum + "", new ResultCallback<QuerySheetMusicInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QuerySheetMusicInfo response) {
                // The SDK response is forwarded unchanged, with no null check or unwrapping, so
                // callback must be non-null and must handle whatever the SDK hands back.
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // Only the message reaches the caller; errCode is dropped, so callers cannot tell
                // failure kinds apart by code.
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same paging and callback handling as getTop; the only difference is that it calls
     * HttpClientManager.findSongByMusicSheetId instead of the TakeOutNullMusic variant.
     */
    public void getNewTop(String topId, int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        if (page == 0) page = 1;
        int startNum = (page - 1) * size;
        int endNum = page * size;
        HttpClientManager.findSongByMusicSheetId(topId, startNum + "", endNum + "", new ResultCallback<QuerySheetMusicInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QuerySheetMusicInfo response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The wrappers from here on come in pairs per chart id: the plain name goes through getTop and
     * the name with "New" goes through getNewTop, with the same id, page and size.
     */
    public void getTopNet(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_NET_ID, page, size, callback, onError);
    }

    public void getNewTopNet(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_NET_ID, page, size, callback, onError);
    }

    public void getTopNew(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_NEW_ID, page, size, callback, onError);
    }

    public void getNewTopNew(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_NEW_ID, page, size, callback, onError);
    }

    public void getTopEA(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_EA_ID, page, size, callback, onError);
    }

    public void getNewTopEA(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_EA_ID, page, size, callback, onError);
    }

    public void getTopCN(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_CN_ID, page, size, callback, onError);
    }

    public void getNewTopCN(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_CN_ID, page, size, callback, onError);
    }

    public void getTopMovie(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_MOVIE_ID, page, size, callback, onError);
    }

    public void getNewTopMovie(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_MOVIE_ID, page, size, callback, onError);
    }

    /**
     * The recommended-playlist id goes through the same sheet-paging path as the charts, so page 1
     * with size 20 requests offsets 0 to 20.
     */
    public void getRecommendSong(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getTop(TOP_RECOMMEND_ID, page, size, callback, onError);
    }

    public void getNewRecommendSong(int page, int size, final MiguCallback<QuerySheetMusicInfo> callback, final MiguCallback<String> onError) {
        getNewTop(TOP_RECOMMEND_ID, page, size, callback, onError);
    }

    /**
     * Fetches the whole tag list in one request, with no paging parameters.
     */
    public void getTagList(final MiguCallback<MiguTagResult> callback, final MiguCallback<String> onError) {
        HttpClientManager.findAllTag(new ResultCallback<QueryTagInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QueryTagInfo response) {
                // This is the only method here that reshapes the SDK result: the QueryTagInfo is
                // copied into a new MiguTagResult by convert before delivery, so callers never see
                // the raw SDK bean.
                MiguTagResult result = new MiguTagResult();
                result.convert(response);
                callback.callback(result);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Uses the same page-to-offset rule as getTop, e.g. page 0 with size 15 becomes page 1 and
     * requests 0 to 15.
     */
    public void getTagSongList(int tagId, int page, int size, final MiguCallback<QueryTagMusicInfo> callback, final MiguCallback<String> onError) {
        if (page == 0) page = 1;
        int startNum = (page - 1) * size;
        int endNum = page * size;
        // Unlike the sheet queries, this SDK call takes the offsets as ints and puts them before
        // the tag id.
        HttpClientManager.findSongPageByTagId(startNum, endNum, tagId, new ResultCallback<QueryTagMusicInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QueryTagMusicInfo response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Searches songs by tag keyword, with the same page-0 normalization and offset arithmetic as
     * the chart methods, applied to pageSize.
     */
    public void searchTagMusicByKey(String tagKey, int page, int pageSize, final MiguCallback<SearchTagSongNewResult> callback
            , final MiguCallback<String> onError) {
        if (page == 0) page = 1;
        int startNum = (page - 1) * pageSize;
        int endNum = page * pageSize;
        // The two trailing integer arguments are the same literals on every call; callers cannot
        // change them.
        HttpClientManager.searchTagMusicByKey(tagKey, startNum, endNum, 1, 1, new ResultCallback<SearchTagSongNewResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SearchTagSongNewResult response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Unlike the chart methods, page and size are passed straight to the SDK without offset
     * conversion or page-0 normalization, so page 0 reaches the SDK as 0.
     */
    public void searchSong(String searchKey, int page, int size, final MiguCallback<SearchSongNewData> callback,
                           final MiguCallback<String> onError) {
        HttpClientManager.searchMusicByKey(searchKey, page, size, 2, 1, 1, new ResultCallback<SearchSongNewResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SearchSongNewResult response) {
                // When the result has no song section, onError is called with a short message.
                if (response.getSearchSong() != null) {
                    // An rc of 0 counts as success and only the inner data object is delivered;
                    // any other rc sends the section's own error text to onError, which then
                    // travels the same path as a network failure.
                    if (response.getSearchSong().getRc() == 0) {
                        callback.callback(response.getSearchSong().getData());
                    } else {
                        onError.callback(response.getSearchSong().getError());
                    }
                } else {
                    onError.callback("no song section in search result");
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same shape as searchSong: raw page and size, then the album section is unwrapped and its rc
     * checked before either listener is called.
     */
    public void searchAlbum(String searchKey, int page, int size, final MiguCallback<SearchAlbumNewData> callback,
                            final MiguCallback<String> onError) {
        HttpClientManager.searchAlbumByKey(searchKey, page, size, 1, 1, new ResultCallback<SearchAlbumsNewResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SearchAlbumsNewResult response) {
                // When the result has no album section, onError is called with a short message.
                if (response.getSearchAlbum() != null) {
                    // Only the album data is passed on, so callers receive SearchAlbumNewData
                    // rather than the full SearchAlbumsNewResult.
                    if (response.getSearchAlbum().getRc() == 0) {
                        callback.callback(response.getSearchAlbum().getData());
                    } else {
                        onError.callback(response.getSearchAlbum().getError());
                    }
                } else {
                    onError.callback("no album section in search result");
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same shape as searchSong, applied to the singer section of the result.
     */
    public void searchSinger(String searchKey, int page, int size, final MiguCallback<SearchSingerNewData> callback,
                             final MiguCallback<String> onError) {
        HttpClientManager.searchSingerByKey(searchKey, page, size, 1, 1, new ResultCallback<SearchSingerNewResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SearchSingerNewResult response) {
                // When the result has no singer section, onError is called with a short message.
                if (response.getSearchSinger() != null) {
                    // rc 0 delivers the singer data; any other rc reports getError through
                    // onError.
                    if (response.getSearchSinger().getRc() == 0) {
                        callback.callback(response.getSearchSinger().getData());
                    } else {
                        onError.callback(response.getSearchSinger().getError());
                    }
                } else {
                    onError.callback("no singer section in search result");
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Lists the tracks of one album by id; page and size go to the SDK unchanged, and the whole
     * AlbumMusicResult is delivered without unwrapping.
     */
    public void searchAlbumSongList(String albumId, String albumName, int page, int size, final MiguCallback<AlbumMusicResult> callback,
                                    final MiguCallback<String> onError) {
        HttpClientManager.getAlbumMusicByAlbumId(albumId, page, size, new ResultCallback<AlbumMusicResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AlbumMusicResult response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //搜索歌手就是搜索包含歌手name的歌曲
    public void searchSingerSongList(String singerName, int page, int size, final MiguCallback<SearchSongNewData> callback,
                                     final MiguCallback<String> onError) {
        // Delegates the whole request, including the search-result unwrapping and the
        // missing-section error, to searchSong, with the singer name as the search key.
        searchSong(singerName, page, size, callback, onError);
    }

    /**
     * Looks up one song by id and forwards the MusicinfoResult as is.
     */
    public void getSongInfo(String songId, final MiguCallback<MusicinfoResult> callback, final MiguCallback<String> onError) {
        HttpClientManager.findMusicInfoByid(songId, new ResultCallback<MusicinfoResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MusicinfoResult response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Uses MiguResultCallback rather than ResultCallback, and the response is a plain String
     * handed over without parsing, so any decoding is left to the caller.
     */
    public void getMiguAlbumInfo(final MiguCallback<String> callback, final MiguCallback<String> onError) {
        HttpClientManager.getMiguAlbumInfo(new MiguResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Passes the playlist id and type straight to the SDK and delivers the MiguSheetMusicInfo
     * unchanged; there is no paging here.
     */
    public void getMiguSheetMusicInfo(String playListId, String playListType, final MiguCallback<MiguSheetMusicInfo> callback, final MiguCallback<String> onError) {
        HttpClientManager.getMiguSheetMusicInfo(playListId, playListType, new ResultCallback<MiguSheetMusicInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MiguSheetMusicInfo response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same raw-string pattern as getMiguAlbumInfo: no arguments are sent and the String response
     * is forwarded untouched.
     */
    public void getMiguNewSongInfo(final MiguCallback<String> callback, final MiguCallback<String> onError) {
        HttpClientManager.getMiguNewSongInfo(new MiguResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same raw-string pattern again; the caller gets exactly the String the SDK delivers in
     * onSuccess, and only errMsg on failure.
     */
    public void getMiguRankInfo(final MiguCallback<String> callback, final MiguCallback<String> onError) {
        HttpClientManager.getMiguRankInfo(new MiguResultCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                callback.callback(response);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                onError.callback(errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Single-method listener used for both outcomes of every request; each request method calls
     * exactly one of its two MiguCallback arguments once, depending on which SDK callback fires.
     */
    public interface MiguCallback<T> {
        void callback(T bean);
    }
}
