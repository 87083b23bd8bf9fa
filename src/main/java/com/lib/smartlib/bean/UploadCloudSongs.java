package com.lib.smartlib.bean;

import java.util.List;

/** A cloud-song list as it is uploaded, with the token of the member it belongs to. */
public class UploadCloudSongs {
    private String tokenId;
    private List<ListBean> list;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
