/*
 * Builds a dropdown popup whose tracks container receives one action_item view per added
 * ActionItem. Items should be added before show, which places the window below the anchor. Each
 * item's click handler reports its position and action id to the item listener if one is set, then
 * dismisses. Dismissal by any route reaches onDismiss, which forwards to the optional dismiss
 * listener.
 */
package com.tordalin.scubabuddy.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordalin.scubabuddy.R;

/**
 * Popup that lists action items under an anchor view. A tap on an item calls the listener with
 * that item's id and closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final PopupWindow mWindow;
	private final LayoutInflater mInflater;
	private final LinearLayout mTrack;
	private int mChildPos;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(R.layout.quickaction, null);
		mTrack = (LinearLayout) root.findViewById(R.id.tracks);

		// The true flag makes the popup focusable; together with the background set and outside
		// touch enabled below, a tap outside the popup dismisses it.
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(final ActionItem action) {
		// mTrack is passed only for layout params; attach is false because addView attaches the
		// view below.
		View container = mInflater.inflate(R.layout.action_item, mTrack, false);
		((ImageView) container.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());

		// Positions count up from 0 in call order, so the first item added reports pos 0 and the
		// second reports 1.
		final int pos = mChildPos++;
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(container);
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
