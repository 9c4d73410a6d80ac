// Small working replacement of the PullToRefresh library (com.handmark.pulltorefresh.library), which no
// registry serves: the labels of the header that shows while a list is pulled down.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
