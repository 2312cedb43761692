/*
 * Builds a popup list of paired titles from maps keyed "one" and "two", marking the entry at a
 * given index as selected. The constructor turns the source list into row maps holding
 * "itemTitle", "itemTitleTwo" and a Boolean "isSelect". getView then draws the first row with its
 * own layout and the others with a shared one. Selected rows get blue text and a blue change icon;
 * the others get gray text. setListItem swaps in a ready-made row list and refreshes.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MiniPopupWindowAdapter extends BaseAdapter {
	/**
	 * Row data actually shown. Each map carries "itemTitle", "itemTitleTwo" and a Boolean
	 * "isSelect".
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	private ArrayList<HashMap<String, Object>> mItemTitleString;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Index of the selected entry. It must satisfy 0 <= position < size of the source list, or
	 * getData throws IndexOutOfBoundsException; an empty source list always throws.
	 */
	private int position;

	public MiniPopupWindowAdapter(Context context, ArrayList<HashMap<String, Object>> strTitle,
			int position) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mItemTitleString = strTitle;
		this.position = position;
		getData();
	}

	/**
	 * Copies every source entry in order, setting isSelect true only at the selected index.
	 * Example: 4 entries with position 2 give isSelect false, false, true, false. The result is
	 * also kept in mListItem, which the rest of the adapter reads.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		int size = mItemTitleString.size();
		mListItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < position; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemTitle", mItemTitleString.get(i).get("one"));
			map.put("isSelect", false);
			map.put("itemTitleTwo", mItemTitleString.get(i).get("two"));
			mListItem.add(map);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemTitle", mItemTitleString.get(position).get("one"));
		map.put("isSelect", true);
		map.put("itemTitleTwo", mItemTitleString.get(position).get("two"));
		mListItem.add(map);

		for (int i = position + 1; i < size; i++) {
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("itemTitle", mItemTitleString.get(i).get("one"));
			map1.put("isSelect", false);
			map1.put("itemTitleTwo", mItemTitleString.get(i).get("two"));
			mListItem.add(map1);
		}
		return mListItem;
	}

	@Override
	public int getCount() {
		// Guards against setListItem(null), which shows an empty list instead of throwing.
		return mListItem != null ? mListItem.size() : 0;
	}

	@Override
	public HashMap<String, Object> getItem(int id) {

		return mListItem.get(id);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/** Row 0 has its own layout, so a recycled view is only handed to a row of the same layout. */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 0 and every other row is type 1, matching the two counted by
		// getViewTypeCount.
		return position == 0 ? 0 : 1;
	}

	

	public ArrayList<HashMap<String, Object>> getListItem() {
		return mListItem;
	}

	/**
	 * Replaces the rows without running getData. The new maps must hold the same three keys, and
	 * "isSelect" must be a non-null Boolean, or the cast and unboxing in getView fail.
	 */
	public void setListItem(ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem = listItem;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
		// The view-type split guarantees that a recycled view reaching this branch was inflated
		// from the first-row layout, so its tag is a matching ViewHolder.
		if(position == 0){
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_popup_window_first_mini, null);
				holder.tvItemSelect = (TextView) convertView.findViewById(R.id.tv_item_select);
				holder.tvItemSelectSecond = (TextView) convertView.findViewById(R.id.tv_item_select_second);
				holder.llListviewItem = (LinearLayout)convertView.findViewById(R.id.ll_listview_item);
				holder.ivChangeLanguage = (ImageView) convertView.findViewById(R.id.iv_change);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvItemSelect.setText(mListItem.get(position).get("itemTitle")
					.toString());
			holder.tvItemSelectSecond.setText(mListItem.get(position).get("itemTitleTwo")
					.toString());
			// Selected rows read their blue through getColor. Unselected rows load gray through
			// getColorStateList, so a gray selector resource also works there.
			if ((Boolean) mListItem.get(position).get("isSelect")) {
				holder.tvItemSelectSecond.setTextColor(mContext.getResources()
						.getColor(R.color.background_blue));
				holder.tvItemSelect.setTextColor(mContext.getResources()
						.getColor(R.color.background_blue));
				holder.ivChangeLanguage.setImageResource(R.drawable.interpret_change_language_blue);

			} else {
				holder.ivChangeLanguage.setImageResource(R.drawable.interpret_listview_change);
				holder.tvItemSelect.setTextColor(mContext.getResources().getColorStateList(R.color.gray));
				holder.tvItemSelectSecond.setTextColor(mContext.getResources().getColorStateList(R.color.gray));
			}
			
		}else{
			// Rows after the first share the mini layout. Their binding is the same as row 0's,
			// apart from which layout is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_popup_window_mini, null);
				holder.tvItemSelect = (TextView) convertView.findViewById(R.id.tv_item_select);
				holder.tvItemSelectSecond = (TextView) convertView.findViewById(R.id.tv_item_select_second);
				holder.llListviewItem = (LinearLayout)convertView.findViewById(R.id.ll_listview_item);
				holder.ivChangeLanguage = (ImageView) convertView.findViewById(R.id.iv_change);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvItemSelect.setText(mListItem.get(position).get("itemTitle")
					.toString());
			holder.tvItemSelectSecond.setText(mListItem.get(position).get("itemTitleTwo")
					.toString());
			if ((Boolean) mListItem.get(position).get("isSelect")) {
				holder.tvItemSelectSecond.setTextColor(mContext.getResources()
						.getColor(R.color.background_blue));
				holder.tvItemSelect.setTextColor(mContext.getResources()
						.getColor(R.color.background_blue));
				holder.ivChangeLanguage.setImageResource(R.drawable.interpret_change_language_blue);

			} else {
				holder.ivChangeLanguage.setImageResource(R.drawable.interpret_listview_change);
				holder.tvItemSelect.setTextColor(mContext.getResources().getColorStateList(R.color.gray));
				holder.tvItemSelectSecond.setTextColor(mContext.getResources().getColorStateList(R.color.gray));
			}
			
		}
		
		return convertView;
	}

	/**
	 * Caches the two title views, the row container and the change icon, so lookups happen only on
	 * inflation.
	 */
	public final class ViewHolder {
		TextView tvItemSelect;
		TextView tvItemSelectSecond;
		LinearLayout llListviewItem;
		ImageView ivChangeLanguage;

	}

}
