package com.example.homeiot;

/**
 * 背景音乐歌曲信息。MainHomeFragment只把它用作字段类型，歌曲数据由musicMessage2直接从推送的JSON读取。
 */
public class MusicInfo {

}
