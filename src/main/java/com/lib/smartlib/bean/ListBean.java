package com.lib.smartlib.bean;

/** One song of a cloud-song list. */
public class ListBean {
    private String songId, songName, singer;

    public ListBean(String songId, String songName, String singer) {
        this.songId = songId;
        this.songName = songName;
        this.singer = singer;
    }
}
