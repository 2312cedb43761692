/*
 * Lists every conversation of the logged-in user, newest last message first. The list reloads on a
 * background thread through ChatLoad on each resume. Tapping a row opens ChatActivity with the
 * peer's username as userId, and the contact-list button opens LfyContactListActivity. Each row
 * shows the peer's avatar and nickname through UserUtils, the last message's text and the unread
 * count.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.synolix.lfy.R;
import com.synolix.lfy.utils.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：登录用户的全部会话（最近的在前），点一项进入聊天；标题栏右边进入通讯录
 */
public class ChatAllHistoryActivity extends BaseActivity {

	private ConversationAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_all_history);
		listView = (ListView) findViewById(R.id.list);
		// The empty view shows whenever the adapter holds no conversations.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ChatAllHistoryActivity.this, ChatActivity.class).putExtra("userId",
						adapter.getItem(position).getUserName()));
			}
		});
		findViewById(R.id.tv_contact_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatAllHistoryActivity.this, LfyContactListActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天界面返回时会话可能有了新消息
		new Thread(new ChatLoad<List<EMConversation>>() {
			List<EMConversation> load() throws IOException {
				// values() is a Collection, so it is copied into a list that can be sorted.
				List<EMConversation> all = new ArrayList<EMConversation>(
						EMChatManager.getInstance().getAllConversations().values());
				Collections.sort(all, new Comparator<EMConversation>() {
					@Override
					public int compare(EMConversation a, EMConversation b) {
						// Arguments are swapped to sort in descending order: a conversation whose
						// last message is at time 2000 comes before one at 1000.
						return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
					}
				});
				return all;
			}

			void show(List<EMConversation> all) {
				// The whole list is replaced, so deleted conversations disappear as well.
				adapter.clear();
				adapter.addAll(all);
			}
		}).start();
	}

	/** 一行一个会话：对方头像、昵称、最后一条消息、未读数 */
	private class ConversationAdapter extends ArrayAdapter<EMConversation> {

		ConversationAdapter() {
			super(ChatAllHistoryActivity.this, R.layout.row_chat_history);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatAllHistoryActivity.this).inflate(R.layout.row_chat_history, parent,
						false);
			}
			EMConversation conversation = getItem(position);
			UserUtils.setUserAvatar(ChatAllHistoryActivity.this, conversation.getUserName(),
					(ImageView) convertView.findViewById(R.id.avatar));
			UserUtils.setUserNick(conversation.getUserName(), (TextView) convertView.findViewById(R.id.name));
			((TextView) convertView.findViewById(R.id.message)).setText(messageText(conversation.getLastMessage()));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
			// INVISIBLE, unlike GONE, keeps the badge's space, so rows keep the same layout with
			// or without unread messages.
			unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
