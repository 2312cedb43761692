/*
 * Backs the contact list and its letter sidebar. The constructor and every notifyDataSetChanged
 * sort the caller's list in place: fixed items with no header come first, then A–Z groups, then
 * "#". getView relies on that order to show a letter only on the first row of each group. The
 * three SectionIndexer methods rebuild the sections by scanning the sorted rows, so a section is
 * simply the set of rows that share a header.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synolix.lfy.R;
import com.synolix.lfy.activity.NewFriendsMsgActivity;
import com.synolix.lfy.activity.PersonalDetailsActivity;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录：固定项（新的朋友、群聊，无 header）在前，好友按 header 字母分组（"#" 在最后），每组第一行显示字母；
 * 分组就是 Sidebar 跳转用的 section。点"新的朋友"看好友通知，点好友看其详情（可发消息）
 */
public class ContactAdapter extends ArrayAdapter<FriendsUser> implements SectionIndexer {

	/**
	 * Row layout id, inflated in getView for each row that has no recycled view.
	 */
	private final int res;
	/**
	 * The same list object ArrayAdapter draws from, so sort() reorders the caller's list as well.
	 */
	private final List<FriendsUser> users;

	public ContactAdapter(Context context, int resource, List<FriendsUser> objects) {
		super(context, resource, objects);
		res = resource;
		users = objects;
		// Sorting before the first display is required, because getView's header logic assumes
		// that each letter group is contiguous.
		sort();
	}

	/** 加入好友后调用：重新分组排序 */
	@Override
	public void notifyDataSetChanged() {
		// Re-sorting before the parent call keeps groups contiguous after a friend is added;
		// otherwise the new row would sit at the end and split its letter group.
		sort();
		super.notifyDataSetChanged();
	}

	private void sort() {
		// Collections.sort is stable, so rows of equal rank keep their current relative order, for
		// example the two fixed items.
		Collections.sort(users, new Comparator<FriendsUser>() {
			@Override
			public int compare(FriendsUser a, FriendsUser b) {
				// Ranks stay within 0..65535, so the subtraction cannot overflow. Example: headers
				// "", "B", "#", "A" rank 0, 66, 65535, 65 and sort to "", "A", "B", "#".
				return rank(a) - rank(b);
			}
		});
	}

	/** 固定项为 0，A-Z 为 'A'-'Z'，"#" 排在字母之后 */
	private static int rank(FriendsUser user) {
		String header = user.getHeader();
		// A null header counts as empty too, so such an item also sorts to the top.
		if (TextUtils.isEmpty(header)) {
			return 0;
		}
		return header.equals("#") ? Character.MAX_VALUE : header.charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		final FriendsUser user = getItem(position);
		String header = user.getHeader();
		TextView headerView = (TextView) convertView.findViewById(R.id.header);
		// A letter shows only where the header differs from the previous row's. With headers A, A,
		// B at positions 0–2, positions 0 and 2 show it. Views are recycled, so the GONE branch is
		// needed to hide a header left over from an earlier row.
		if (!TextUtils.isEmpty(header) && (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
			headerView.setText(header);
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.name))
				.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		// The fixed items are recognised by their reserved usernames and get bundled drawables
		// instead of a server image.
		if (user.getUsername().equals("item_groups")) {
			avatar.setImageResource(R.drawable.default_group_avatar);
		} else if (user.getUsername().equals("item_new_friends")) {
			avatar.setImageResource(R.drawable.default_avatar);
		} else {
			// 好友的头像是服务器上的图片名
			UserUtils.setCurrentImagePath(getContext(), avatar, user.getAvatar());
		}
		// The listener is set again on every bind because a recycled view would otherwise keep the
		// previous row's user. Clicking the groups item does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.getUsername().equals("item_new_friends")) {
					getContext().startActivity(new Intent(getContext(), NewFriendsMsgActivity.class));
				} else if (!user.getUsername().equals("item_groups")) {
					getContext().startActivity(new Intent(getContext(), PersonalDetailsActivity.class)
							.putExtra("username", user.getUsername()).putExtra("type", "send"));
				}
			}
		});
		return convertView;
	}

	/** 各组的 header 字母，按列表中的次序 */
	@Override
	public Object[] getSections() {
		// Sections come from the current row order on each call, so they follow the sort; rows
		// with an empty header form no section.
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			if (!TextUtils.isEmpty(header) && !sections.contains(header)) {
				sections.add(header);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first row whose header equals the section, or 0 if no row matches.
		Object section = getSections()[sectionIndex];
		for (int i = 0; i < getCount(); i++) {
			if (section.equals(getItem(i).getHeader())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Rows with no header, such as the fixed items, belong to no section and map to 0.
		String header = getItem(position).getHeader();
		Object[] sections = getSections();
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(header)) {
				return i;
			}
		}
		return 0;
	}
}
