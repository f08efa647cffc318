package com.evmetix.library.model;

/**
 * 卡片状态
 */
public enum State {
	NOACTIVE, NORMAL
}
