package com.emilsjolander.components.stickylistheaders;

/**
 * 分组列表的适配器：每行的分组标题（getHeaderView）与分组号（getHeaderId）
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
