/*
 * Stand-in for the pull-to-refresh list library (com.markupartist.android.widget), which no
 * registry serves: a PullToRefreshListView that calls onLoadMore once when the user scrolls to its
 * last row, and shows a progress bar below it until onLoadMoreComplete() or hideProgressBar().
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private ProgressBar mProgressBar;
	private boolean mLoading, mUserScroll;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context);
		addFooterView(hidden(mProgressBar), null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		hideProgressBar();
	}

	public void hideProgressBar() {
		mLoading = false;
		mProgressBar.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the user's own scroll may start a load; a layout or a data change scrolls while idle.
		mUserScroll = scrollState != SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer row takes no room, so the last post in view is the end of the list.
		if (mUserScroll && !mLoading && mOnLoadMoreListener != null
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			mLoading = true;
			mProgressBar.setVisibility(VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
