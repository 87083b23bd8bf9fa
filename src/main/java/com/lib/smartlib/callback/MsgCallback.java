package com.lib.smartlib.callback;

/** A message that came over the TCP channel: its time stamp, its group and its text. */
public interface MsgCallback {
    void onMsgReceive(long ts, int groupCode, String message);
}
