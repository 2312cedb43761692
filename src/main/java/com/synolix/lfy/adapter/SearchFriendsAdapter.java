/*
 * Binds a list of users. Each row shows the map's "Username" and an avatar set through UserUtils
 * from "Imagepath". An add area and the row itself report taps to a listener as the row's
 * position. Views are inflated once and reused through a holder kept in their tag.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.lfy.R;
import com.synolix.lfy.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendsAdapter extends BaseAdapter {
	// Context
	private Context mContext;
	/**
	 * Kept by reference from the caller. Each map needs a non-null "Username" value, since getView
	 * calls toString on it, while "Imagepath" may be absent or empty.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	// Inflater
	private LayoutInflater mInflater;

	/**
	 * Listener
	 */
	SearchFriendsAdapterListener mListener;

	// 接口回调
	public void setAdapterListener(SearchFriendsAdapterListener listener) {
		this.mListener = listener;
	}

	public SearchFriendsAdapter(Context context,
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
		if (convertView == null) {
			holder = new ViewHolder();
			// ViewHolder
			convertView = mInflater.inflate(
					R.layout.activity_add_contact_search_listview_item, null);

			holder.mTvName = (TextView) convertView.findViewById(R.id.name);
			holder.mIvAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mRlAddFriends = (RelativeLayout) convertView.findViewById(R.id.rl_add_friends);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = getItem(position);
		holder.mTvName.setText(item.get("Username").toString());
		// The avatar loads only when "Imagepath" is non-null and non-empty. Otherwise the default
		// avatar is shown, so a recycled row does not keep the avatar it last showed.
		if (item.get("Imagepath")!=null&&!item.get("Imagepath").toString().equals("")) {
			UserUtils.setCurrentImagePath(mContext, holder.mIvAvatar, item.get("Imagepath").toString());
		} else {
			UserUtils.setCurrentImagePath(mContext, holder.mIvAvatar, null);
		}
		
		// Listeners are replaced on each bind, so a recycled view reports its current position.
		// Taps are ignored until setAdapterListener has been called.
		holder.mRlAddFriends.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.addClick(position);
				}
			}
		});
		
		// The add area has its own listener; taps elsewhere on the row report onItemClick.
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
		TextView mTvName;
		ImageView mIvAvatar;
		RelativeLayout mRlAddFriends;
	}

	/**
	 * Listener's Interface
	 */
	public interface SearchFriendsAdapterListener {

		void onItemClick(int position);
		
		void addClick(int position);

	}

}
