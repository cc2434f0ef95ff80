/*
 * Callbacks for a pull-to-refresh control: state changes, release, refreshing and forced refresh.
 */
package com.uzmap.pkg.openapi;

/**
 * 下拉刷新监听器
 */
public interface PullRefreshListener {

	void onStateChange(int state);

	void onRelease();

	void onRefreshing();

	void onForceRefresh();
}
