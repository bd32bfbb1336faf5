/*
 * Stand-in for the pull-to-refresh list library (com.markupartist.android.widget), which no
 * registry serves: a ListView that calls onRefresh once when it is pulled down at its top, and
 * shows a "Refreshing..." header until onRefreshComplete().
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 40;

	private OnRefreshListener mOnRefreshListener;
	private TextView mRefreshView;
	private boolean mRefreshing, mPulling;
	private float mDownY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshView = new TextView(context);
		mRefreshView.setText("Refreshing...");
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshView.setPadding(0, 16, 0, 16);
		addHeaderView(hidden(mRefreshView), null, false);
	}

	/** Wraps a view that starts hidden, so that its row takes no room while it is gone. */
	static View hidden(View view) {
		LinearLayout row = new LinearLayout(view.getContext());
		view.setVisibility(GONE);
		row.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshView.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPulling = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mPulling && !mRefreshing
				&& mOnRefreshListener != null
				&& event.getY() - mDownY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
			// The library refreshes when the finger lifts; this stub calls onRefresh mid-move,
			// once past 40 dp (80 px at density 2).
			mRefreshing = true;
			mRefreshView.setVisibility(VISIBLE);
			mOnRefreshListener.onRefresh();
		}
		return super.onTouchEvent(event);
	}
}
