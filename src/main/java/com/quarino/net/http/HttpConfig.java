/*
 * Plain mutable holder of one HTTP endpoint's settings, filled and read only through its getters
 * and setters. Nothing is validated or derived here.
 */
package com.quarino.net.http;

/**
 * Settings of one HTTP service: its URL, the Basic authentication and the proxy to go through.
 */
public class HttpConfig {
	private String url = null;
	/**
	 * Flag paired with the user and password below.
	 */
	private boolean requiredAuthentication = false;
	private String authenticationUser = null;
	/**
	 * Kept as a plain String in memory for as long as this object lives.
	 */
	private String authenticationPassword = null;
	/**
	 * Flag paired with proxyHost and proxyPort.
	 */
	private boolean requiredProxy = false;
	private String proxyHost = null;
	/**
	 * Zero until set; no range check on the port is made here.
	 */
	private int proxyPort = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		url = _url;
	}

	public boolean isRequiredAuthentication() {
		return requiredAuthentication;
	}

	public void setRequiredAuthentication(boolean _requiredAuthentication) {
		requiredAuthentication = _requiredAuthentication;
	}

	public String getAuthenticationUser() {
		return authenticationUser;
	}

	public void setAuthenticationUser(String _authenticationUser) {
		authenticationUser = _authenticationUser;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	public void setAuthenticationPassword(String _authenticationPassword) {
		authenticationPassword = _authenticationPassword;
	}

	public boolean isRequiredProxy() {
		return requiredProxy;
	}

	public void setRequiredProxy(boolean _requiredProxy) {
		requiredProxy = _requiredProxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String _proxyHost) {
		proxyHost = _proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int _proxyPort) {
		proxyPort = _proxyPort;
	}
}
