/*
 * Builds OkHttp request bodies in three forms: JSON text as application/json in UTF-8, any object
 * turned into JSON by Gson, or a multipart form. The multipart form carries the JSON as the "data"
 * part and the file, with its name and media type, as the "file" part.
 */
package com.lib.smartlib.http;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Request bodies: JSON text, an object as JSON, or JSON with a file (multipart: "data" and "file"). */
public class RequestBodies {
    public static String clientId, secret, appKey;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createBody(String json) {
        return RequestBody.create(JSON, json);
    }

    public static RequestBody createBody(Object bean) {
        return createBody(new Gson().toJson(bean));
    }

    public static RequestBody createBody(String json, File file, String fileName, String fileType) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", json)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(fileType), file))
                .build();
    }
}
