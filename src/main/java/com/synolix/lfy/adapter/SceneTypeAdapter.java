/*
 * Binds a list of scene entries. Each row shows the map's "text" value beside an icon chosen by
 * the row's position, and reports row taps to a listener as that position. Each row view is
 * inflated once, and its children are kept in a holder in the view's tag for reuse.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneTypeAdapter extends BaseAdapter {
	// Context
	private Context mContext;
	/**
	 * Kept by reference from the caller. Each map needs a non-null "text" value, since getView
	 * calls toString on it.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	// Inflater
	private LayoutInflater mInflater;

	/**
	 * Listener
	 */
	SceneTypeAdapterListener mListener;

	// 接口回调
	public void setAdapterListener(SceneTypeAdapterListener listener) {
		this.mListener = listener;
	}

	public SceneTypeAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.mContext = context;
		this.mList = data;
		// Inflater
		this.mInflater = LayoutInflater.from(mContext);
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
		// Recycled views skip inflation and reuse the holder set on them when they were first
		// created.
		if (convertView == null) {
			holder = new ViewHolder();
			// ViewHolder
			convertView = mInflater.inflate(
					R.layout.fragment_conversation_scene_listview_item, null);

			holder.mTvText = (TextView) convertView
					.findViewById(R.id.tv_text);
			holder.mIvIco = (ImageView) convertView
					.findViewById(R.id.iv_ico);
			holder.line = convertView
					.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Icons follow row order counted from one: position 0 gets scene_01 and position 12 gets
		// scene_13. A position of 13 or more matches no branch, so no icon is set and the view
		// keeps whatever image it already holds.
		if (position == 0) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_01));
		} else if (position == 1) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_02));
		} else if (position == 2) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_03));
		} else if (position == 3) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_04));
		} else if (position == 4) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_05));
		} else if (position == 5) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_06));
		} else if (position == 6) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_07));
		} else if (position == 7) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_08));
		} else if (position == 8) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_09));
		} else if (position == 9) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_10));
		} else if (position == 10) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_11));
		} else if (position == 11) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_12));
		} else if (position == 12) {
			holder.mIvIco.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.scene_13));
		}
		
		HashMap<String, Object> item = getItem(position);
		holder.mTvText.setText(item.get("text").toString());

		// A new listener on each bind captures this row's position, so a recycled view reports the
		// row it now shows. Taps are dropped while no listener is set.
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
		ImageView mIvIco;
		View line;
	}

	/**
	 * Listener's Interface
	 */
	public interface SceneTypeAdapterListener {

		/**
		 * Receives the position of the tapped row, counted from 0.
		 */
		void onItemClick(int position);

	}

}
