/*
 * Builds the forwarded text from the original and translation extras joined by a newline. It lists
 * the contacts from DemoHXSDKHelper sorted by display name and sends the text to the tapped
 * contact. friends and the adapter's names are kept in the same order, so a tapped position maps
 * to the right user. After a successful send it opens the chat with that contact and closes
 * itself.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.applib.controller.HXSDKHelper;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.domain.FriendsUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 转发：从通讯录选一位好友，把原文（forward_msg_content）和译文（translate）作为一条文字消息发给他，然后进入与他的聊天
 */
public class ForwardMessageActivity extends BaseActivity {

	private final List<FriendsUser> friends = new ArrayList<FriendsUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_message);
		// A missing extra becomes the text null through string concatenation.
		final String content = getIntent().getStringExtra("forward_msg_content") + "\n"
				+ getIntent().getStringExtra("translate");

		List<String> names = new ArrayList<String>();
		for (FriendsUser user : ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().values()) {
			if (!user.getUsername().equals("item_new_friends") && !user.getUsername().equals("item_groups")) {
				friends.add(user);
			}
		}
		// Sorted by name(); String.compareTo compares UTF-16 code units, so the order is
		// case-sensitive and not locale-aware.
		Collections.sort(friends, new Comparator<FriendsUser>() {
			@Override
			public int compare(FriendsUser a, FriendsUser b) {
				return name(a).compareTo(name(b));
			}
		});
		// Names are built after sorting so index i in names is friends.get(i).
		for (FriendsUser user : friends) {
			names.add(name(user));
		}
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forward(friends.get(position).getUsername(), content);
			}
		});
	}

	private static String name(FriendsUser user) {
		// A null or empty nickname falls back to the username.
		return user.getNick() != null && user.getNick().length() > 0 ? user.getNick() : user.getUsername();
	}

	private void forward(final String username, String content) {
		sendChatText(username, content, new Runnable() {
			public void run() {
				startActivity(new Intent(ForwardMessageActivity.this, ChatActivity.class).putExtra("userId", username));
				// Closes only after a successful send; on failure the list stays and sendChatText
				// shows the error toast.
				finish();
			}
		});
	}
}
