/*
 * Binds rows that show a text and its translation, each row with buttons whose taps reach a
 * listener as the row's position. Every bind collapses a row's two extra panels and shows its
 * divider line, except for the one position last handed to changeImageVisible. That bind flips the
 * panels of the view being bound and then clears the stored position, so the flip happens on a
 * single getView call.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows show "text" and "translation". A row's extra panels (mRl and mLl) open or close only
 * through changeImageVisible.
 */
public class SceneDetailsAdapter extends BaseAdapter {
	// Context
	private Context mContext;
	/**
	 * Kept by reference from the constructor, so changes the caller makes appear on the next bind.
	 * Each map needs non-null "text" and "translation" values, because getView calls toString on
	 * them.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	// Inflater
	private LayoutInflater mInflater;

	/**
	 * Listener
	 */
	SceneDetailsAdapterListener mListener;

	// 接口回调
	public void setAdapterListener(SceneDetailsAdapterListener listener) {
		this.mListener = listener;
	}

	public SceneDetailsAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.mContext = context;
		this.mList = data;
		// Inflater
		this.mInflater = LayoutInflater.from(mContext);
		// -1 matches no row, so nothing starts expanded.
		mLastPosition = -1;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// ViewHolder
			convertView = mInflater.inflate(
					R.layout.activity_scene_details_listview_item, null);

			holder.mTvText = (TextView) convertView.findViewById(R.id.tv_text);
			holder.mTvTranslation = (TextView) convertView
					.findViewById(R.id.tv_translation);

			holder.mBtnPlayerTranslation = (ImageButton) convertView
					.findViewById(R.id.ibtn_player_translation);

			holder.mIbtnCopy = (ImageButton) convertView
					.findViewById(R.id.ibtn_copy);
			holder.mIbtnTranspond = (ImageButton) convertView
					.findViewById(R.id.ibtn_transpond);
			holder.mIbtnCollect = (ImageButton) convertView
					.findViewById(R.id.ibtn_collect);
			holder.mIbtnOther = (ImageButton) convertView
					.findViewById(R.id.ibtn_other);
			holder.mRl = (RelativeLayout) convertView
					.findViewById(R.id.rl_other);
			holder.mLl = (LinearLayout) convertView
					.findViewById(R.id.ll_translation);

			holder.mViewLine = convertView.findViewById(R.id.view_line);
			holder.mIbtnFull = (ImageButton) convertView
					.findViewById(R.id.ibtn_full_screen);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The collect button is hidden on every bind, whatever the row.
		holder.mIbtnCollect.setVisibility(View.GONE);
		// Example: after changeImageVisible(3), the next bind of row 3 opens its panels if both
		// are hidden and closes them otherwise, then resets to -1. Any later bind of row 3
		// collapses it again.
		if (mLastPosition == position) {
			// The toggle reads the visibility already on the bound view, which for a recycled view
			// is whatever its previous bind left.
			if (holder.mRl.getVisibility() == View.GONE
					& holder.mLl.getVisibility() == View.GONE) {
				holder.mViewLine.setVisibility(View.GONE);
				holder.mRl.setVisibility(View.VISIBLE);
				holder.mLl.setVisibility(View.VISIBLE);
			} else {
				holder.mViewLine.setVisibility(View.VISIBLE);
				holder.mRl.setVisibility(View.GONE);
				holder.mLl.setVisibility(View.GONE);
			}
			// Reset here so that scrolling or another redraw does not flip the same row a second
			// time.
			mLastPosition = -1;
		} else {
			holder.mViewLine.setVisibility(View.VISIBLE);
			holder.mRl.setVisibility(View.GONE);
			holder.mLl.setVisibility(View.GONE);
		}

		HashMap<String, Object> item = getItem(position);
		holder.mTvText.setText(item.get("text").toString());
		holder.mTvTranslation.setText(item.get("translation").toString());
		// Listeners are set anew on each bind and capture the final position, so a recycled view
		// reports the row it now shows. Taps are dropped while no listener is set.
		holder.mTvTranslation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTranslationClick(position);
				}
			}
		});
		// The play button and the translation text both report onPlayerTranslationClick.
		holder.mBtnPlayerTranslation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTranslationClick(position);
				}
			}
		});
		holder.mIbtnCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCopyClick(position);
				}

			}
		});
		holder.mIbtnTranspond.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTranspondClick(position);
				}
			}
		});
		holder.mIbtnOther.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onOtherClick(position);
				}
			}
		});
		holder.mIbtnFull.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFullClick(position);
				}
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	public final class ViewHolder {
		TextView mTvText;
		TextView mTvTranslation;
		ImageButton mBtnPlayerTranslation;
		ImageButton mIbtnCopy;
		ImageButton mIbtnTranspond;
		ImageButton mIbtnCollect;
		ImageButton mIbtnOther;
		ImageButton mIbtnFull;
		RelativeLayout mRl;
		LinearLayout mLl;
		View mViewLine;
	}

	/**
	 * Position whose panels the next bind should flip, or -1 for none.
	 */
	private int mLastPosition;

	/**
	 * Change Image Visible
	 */
	public void changeImageVisible(int position) {
		// Only records the position and triggers no redraw, so the flip waits for the next getView
		// call at that position.
		mLastPosition = position;
	}

	/**
	 * Listener's Interface
	 */
	public interface SceneDetailsAdapterListener {

		void onCopyClick(int position);

		void onTranspondClick(int position);

		void onCollectClick(int position);

		void onOtherClick(int position);

		void onPlayerTranslationClick(int position);

		void onFullClick(int position);

		void onItemClick(int position);

	}

}
