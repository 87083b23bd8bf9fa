package com.lib.smartlib.callback;

/** The answer of a request: its reply text, or what went wrong. */
public interface ILoginCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
