/*
 * Stand-in for the maker's URL builder (com.lynxit.utils), which no registry serves: a URL to which
 * query parameters are appended, URL-encoded in UTF-8.
 */
package com.lynxit.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlHelper {
	private final StringBuilder url;

	public UrlHelper(String _url) {
		this.url = new StringBuilder(_url);
	}

	public void appendParam(String _name, String _value) {
		try {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(_name, "UTF-8")).append('=')
					.append(_value == null ? "" : URLEncoder.encode(_value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getUrl() {
		return url.toString();
	}
}
