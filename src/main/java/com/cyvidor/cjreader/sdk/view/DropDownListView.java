/*
 * A ListView that, with the isOnBottomStyle attribute set, adds a footer with a button and
 * progress bar and runs a paging handshake through it. onBottom is reached by the button, or by
 * scrolling to the end when isAutoLoadOnBottom is set; it marks a load as running and calls the
 * bottom listener. The owner then calls onBottomComplete, and setHasMore when needed, to restore
 * the footer. The shared flags hasMore and isOnBottomLoading keep a second request from starting
 * while one is pending or after the last page.
 */
package com.cyvidor.cjreader.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyvidor.cjreader.R;

/**
 * A ListView with a footer for paging (attribute isOnBottomStyle). The footer's button, or
 * scrolling to the end with isAutoLoadOnBottom, calls the bottom listener while more items may
 * come; the owner answers with onBottomComplete once the page arrived.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
	private boolean isOnBottomStyle;
	private boolean isAutoLoadOnBottom;
	private boolean hasMore = true;
	/**
	 * Set in onBottom and cleared only by onBottomComplete. While it is true, no further listener
	 * call happens and setHasMore leaves the footer in its loading look.
	 */
	private boolean isOnBottomLoading = false;
	private OnClickListener onBottomListener;
	private View footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
		isOnBottomStyle = a.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, false);
		isAutoLoadOnBottom = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, false);
		a.recycle();
		// Without this style the footer views stay null, which is why setHasMore and
		// onBottomComplete check footerButton before touching them.
		if (isOnBottomStyle) {
			footerLayout = LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, this, false);
			footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
			footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
			footerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBottom();
				}
			});
			addFooterView(footerLayout);
		}
		// The list listens to its own scrolling so that automatic loading can be triggered from
		// onScroll.
		setOnScrollListener(this);
	}

	public void setOnBottomListener(OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// During a load the footer keeps its loading text; onBottomComplete shows the new hasMore
		// state once the page has arrived.
		if (footerButton != null && !isOnBottomLoading) {
			showFooter();
		}
	}

	/** Calls the bottom listener unless a page is loading or nothing more may come. */
	public void onBottom() {
		if (isOnBottomStyle && hasMore && !isOnBottomLoading && onBottomListener != null) {
			isOnBottomLoading = true;
			footerProgressBar.setVisibility(View.VISIBLE);
			footerButton.setText(R.string.drop_down_list_footer_loading_text);
			footerButton.setEnabled(false);
			onBottomListener.onClick(this);
		}
	}

	public void onBottomComplete() {
		isOnBottomLoading = false;
		if (footerButton != null) {
			showFooter();
		}
	}

	private void showFooter() {
		footerProgressBar.setVisibility(View.GONE);
		footerButton.setText(hasMore ? R.string.drop_down_list_footer_default_text
				: R.string.drop_down_list_footer_no_more_text);
		footerButton.setEnabled(hasMore);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts as an item, so totalItemCount must exceed the footer count, which
		// means real rows exist. With 20 rows plus the footer the total is 21, and first 15 with 6
		// visible gives 15+6 >= 21, so onBottom runs. onScroll fires repeatedly, but
		// isOnBottomLoading keeps this to one request.
		if (isAutoLoadOnBottom && totalItemCount > getFooterViewsCount() && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			onBottom();
		}
	}
}
