/*
 * Backs a popup list in which the row at a given index starts out selected. The constructor copies
 * each input map's "one" and "two" values into a new row map under "itemTitle" and "itemTitleTwo",
 * and adds an "isSelect" flag that is true only at that index. getView reads those three keys for
 * every row and paints selected rows blue and the rest gray. Row 0 inflates its own layout, and
 * getItemViewType keeps its views apart from other rows' when views are recycled.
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

public class PopupWindowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Index of the row that starts selected. It must lie in 0..size-1 of the title list, because
	 * getData reads that entry directly; an empty list or an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	private int position;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mListItem;
	private ArrayList<HashMap<String, Object>> mItemTitleString;

	public PopupWindowAdapter(Context context,
			ArrayList<HashMap<String, Object>> strTitle, int position) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItemTitleString = strTitle;
		this.position = position;
		// Builds mListItem at once, so getCount and getView have rows before the first draw; the
		// returned list is the same one held in the field.
		getData();
	}

	/**
	 * 得到显示数据源
	 * */
	private ArrayList<HashMap<String, Object>> getData() {
		// The rows are built in three passes (before, at and after the selected index), which
		// keeps input order. With three titles and position 1, for example, the flags come out
		// false, true, false.
		int size = mItemTitleString.size();
		mListItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < position; i++) {
			HashMap<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("itemTitle", mItemTitleString.get(i).get("one"));
			mItem.put("isSelect", false);
			mItem.put("itemTitleTwo", mItemTitleString.get(i).get("two"));
			mListItem.add(mItem);
		}

		HashMap<String, Object> mItem = new HashMap<String, Object>();
		mItem.put("itemTitle", mItemTitleString.get(position).get("one"));
		mItem.put("isSelect", true);
		mItem.put("itemTitleTwo", mItemTitleString.get(position).get("two"));
		mListItem.add(mItem);

		for (int i = position + 1; i < size; i++) {
			HashMap<String, Object> mItem2 = new HashMap<String, Object>();
			mItem2.put("itemTitle", mItemTitleString.get(i).get("one"));
			mItem2.put("isSelect", false);
			mItem2.put("itemTitleTwo", mItemTitleString.get(i).get("two"));
			mListItem.add(mItem2);
		}
		return mListItem;
	}

	@Override
	public int getCount() {
		// Gives zero rows when setListItem was handed null.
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
		// Matches the split in getView: 0 for the first row's layout and 1 for every other row.
		return position == 0 ? 0 : 1;
	}

	public ArrayList<HashMap<String, Object>> getListItem() {
		return mListItem;
	}

	/**
	 * Replaces the row list by reference. Each new map must hold non-null "itemTitle" and
	 * "itemTitleTwo" values and a Boolean "isSelect", since getView calls toString on the first
	 * two and casts the third.
	 */
	public void setListItem(ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem = listItem;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This parameter hides the field of the same name. Which row is highlighted comes from
		// each row's "isSelect" entry, not from that field.
		if (position == 0) {
			final ViewHolder holder;
			// A view is inflated and its children looked up only once; later binds reuse the
			// holder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_popup_window_first, null);
				holder.tvItemSelect = (TextView) convertView
						.findViewById(R.id.tv_item_select);
				holder.tvItemSelectSecond = (TextView) convertView
						.findViewById(R.id.tv_item_select_second);
				holder.llListviewItem = (LinearLayout) convertView
						.findViewById(R.id.ll_listview_item);
				holder.ivChangeLanguage = (ImageView) convertView
						.findViewById(R.id.iv_change);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItemSelect.setText(mListItem.get(position)
					.get("itemTitle").toString());
			holder.tvItemSelectSecond.setText(mListItem.get(position)
					.get("itemTitleTwo").toString());
			// Both branches set the two text colors and the icon, so a recycled view never keeps
			// the look of the row it showed before.
			if ((Boolean) mListItem.get(position).get("isSelect")) {
				holder.tvItemSelectSecond.setTextColor(mContext
						.getResources().getColor(R.color.background_blue));
				holder.tvItemSelect.setTextColor(mContext
						.getResources().getColor(R.color.background_blue));
				holder.ivChangeLanguage
						.setImageResource(R.drawable.interpret_change_language_blue);
			} else {
				holder.ivChangeLanguage
						.setImageResource(R.drawable.interpret_listview_change);
				holder.tvItemSelect.setTextColor(mContext
						.getResources().getColorStateList(R.color.gray));
				holder.tvItemSelectSecond.setTextColor(mContext
						.getResources().getColorStateList(R.color.gray));
			}
		} else {
			// Rows after the first bind exactly as row 0 does and differ only in the layout they
			// inflate.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_popup_window, null);
				holder.tvItemSelect = (TextView) convertView
						.findViewById(R.id.tv_item_select);
				holder.tvItemSelectSecond = (TextView) convertView
						.findViewById(R.id.tv_item_select_second);
				holder.llListviewItem = (LinearLayout) convertView
						.findViewById(R.id.ll_listview_item);
				holder.ivChangeLanguage = (ImageView) convertView
						.findViewById(R.id.iv_change);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItemSelect.setText(mListItem.get(position)
					.get("itemTitle").toString());
			holder.tvItemSelectSecond.setText(mListItem.get(position)
					.get("itemTitleTwo").toString());
			if ((Boolean) mListItem.get(position).get("isSelect")) {
				holder.tvItemSelectSecond.setTextColor(mContext
						.getResources().getColor(R.color.background_blue));
				holder.tvItemSelect.setTextColor(mContext
						.getResources().getColor(R.color.background_blue));
				holder.ivChangeLanguage
						.setImageResource(R.drawable.interpret_change_language_blue);
			} else {
				holder.ivChangeLanguage
						.setImageResource(R.drawable.interpret_listview_change);
				holder.tvItemSelect.setTextColor(mContext
						.getResources().getColorStateList(R.color.gray));
				holder.tvItemSelectSecond.setTextColor(mContext
						.getResources().getColorStateList(R.color.gray));
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		TextView tvItemSelect;
		TextView tvItemSelectSecond;
		ImageView ivChangeLanguage;
		LinearLayout llListviewItem;
	}
}
