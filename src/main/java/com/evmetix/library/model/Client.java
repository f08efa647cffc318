package com.evmetix.library.model;

/**
 * 接入方信息：商户号与终端号
 */
public class Client {
	private String appid;
	private String terminal;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
}
