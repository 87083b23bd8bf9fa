/*
 * Stand-in for xUtils 2's RequestParams: headers, a body entity or form fields, query parameters.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final String charset;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final StringBuilder query = new StringBuilder();
	private final StringBuilder form = new StringBuilder();
	private HttpEntity entity;

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/**
	 * A second header of the same name replaces the first here, whereas xUtils 2's addHeader keeps
	 * both and only setHeader overwrites.
	 */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setContentType(String contentType) {
		headers.put("Content-Type", contentType);
	}

	public void setBodyEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void addQueryStringParameter(String name, String value) {
		append(query, name, value);
	}

	public void addBodyParameter(String name, String value) {
		append(form, name, value);
		if (!headers.containsKey("Content-Type")) {
			setContentType("application/x-www-form-urlencoded");
		}
	}

	private void append(StringBuilder sb, String name, String value) {
		try {
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(name, charset)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, charset));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String charset() {
		return charset;
	}

	public Map<String, String> headers() {
		return headers;
	}

	public String withQuery(String url) {
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	public byte[] body() throws IOException {
		if (entity != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			entity.writeTo(out);
			return out.toByteArray();
		}
		return form.length() == 0 ? null : form.toString().getBytes(charset);
	}
}
