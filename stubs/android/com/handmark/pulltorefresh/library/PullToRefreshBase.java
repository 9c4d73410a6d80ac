// Small working replacement of the PullToRefresh library (com.handmark.pulltorefresh.library), which no
// registry serves: a view that wraps a scrolling view; pulling it down from its top past a threshold and
// letting go starts a refresh, which lasts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final TextView header;
	private final T refreshableView;
	private final float threshold;
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence refreshingLabel = "正在刷新";
	private OnRefreshListener<T> onRefreshListener;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its first item at its top, so that a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Returns this view itself, so labels set through it change this one header; the PullToRefresh
	 * library returns a separate proxy object here.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (refreshing) {
			return super.dispatchTouchEvent(event);
		}
		// Only a downward pull from the top starts a refresh here, whereas the library also has
		// modes for pulling from the end.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && event.getY() > downY) {
				header.setVisibility(VISIBLE);
				header.setText(event.getY() - downY > threshold ? releaseLabel : pullLabel);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && event.getY() - downY > threshold) {
				refreshing = true;
				header.setText(refreshingLabel);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				header.setVisibility(GONE);
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(GONE);
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}
}
