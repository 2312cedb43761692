/*
 * Shows one conversation, whose peer comes from the userId extra, and sends typed text to that
 * peer. Messages are read on a background thread through ChatLoad and replace the whole list.
 * After each successful send the input is cleared and the conversation is read again. A request
 * counter drops the results of any read overtaken by a later one. A static reference to the live
 * screen is set on create and cleared on destroy only if it still points to this screen.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.synolix.lfy.R;
import com.synolix.lfy.utils.UserUtils;

import java.io.IOException;
import java.util.List;

/**
 * 与一位好友（userId）的聊天：显示会话中的文字消息和文件消息（点文件打开），发送输入的文字
 */
public class ChatActivity extends BaseActivity {

	/** 正在显示的聊天界面，好友把我删除时由联系人监听关闭 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private MessageAdapter adapter;
	private ListView listView;
	private EditText mEtMessage;
	/** 发起读取的次数：只显示最后发起的读取的结果，先发起的旧结果不会盖住发送后的新结果 */
	private int loads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Set first so other code can reach the open screen.
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		UserUtils.setUserNick(toChatUsername, (TextView) findViewById(R.id.name));
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageBody body = adapter.getItem(position).getBody();
				if (body instanceof FileMessageBody) {
					// Taps on text messages do nothing; a file body is passed whole as an extra.
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class).putExtra("msgbody", (FileMessageBody) body));
				}
			}
		});
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mEtMessage.getText().toString().trim());
			}
		});
		loadMessages();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/** 在后台读取会话的消息，读完显示在列表中并滚到最后 */
	private void loadMessages() {
		// loads is changed and read only on the UI thread. Example: reads 1 and 2 start, and 1
		// finishes after 2; its request 1 differs from loads 2, so it is dropped.
		final int request = ++loads;
		new Thread(new ChatLoad<List<EMMessage>>() {
			List<EMMessage> load() throws IOException {
				return EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
			}

			void show(List<EMMessage> all) {
				if (request != loads) {
					return;
				}
				adapter.clear();
				adapter.addAll(all);
				// Scrolls to the newest message, the last in the list.
				listView.setSelection(adapter.getCount() - 1);
			}
		}).start();
	}

	private void sendText(String content) {
		// Text that is empty after trimming is not sent, and the input is left as it is.
		if (content.length() == 0) {
			return;
		}
		sendChatText(toChatUsername, content, new Runnable() {
			public void run() {
				// Cleared only after the send succeeds, so text that failed to send stays for
				// another try.
				mEtMessage.setText("");
				loadMessages();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer ChatActivity may have replaced the reference, so it is cleared only if it still
		// points to this one.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	/** 文字消息和文件消息（显示文件名）：我发的靠右，对方发的靠左 */
	private class MessageAdapter extends ArrayAdapter<EMMessage> {

		MessageAdapter() {
			super(ChatActivity.this, R.layout.row_message);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_message, parent, false);
			}
			EMMessage message = getItem(position);
			// Messages from the logged-in user sit on the right with a blue background; the peer's
			// sit on the left on white.
			boolean mine = message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
			TextView text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			text.setText(messageText(message));
			text.setBackgroundColor(getResources().getColor(mine ? R.color.background_blue : R.color.white));
			text.setTextColor(getResources().getColor(mine ? R.color.white : R.color.text_dark));
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
