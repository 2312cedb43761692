/*
 * Base for the app's screens. It supplies the back handler used by layouts, a helper that loads
 * data in the background, text sending through the chat SDK, and the text shown for a message.
 * ChatLoad and sendChatText both deliver results on the UI thread, and their failures surface as
 * short toasts.
 */
package com.synolix.lfy.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.synolix.lfy.R;

import java.io.IOException;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 返回：关闭当前界面（布局中以 android:onClick="back" 调用）
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 聊天数据的读取：load 在后台线程读，show 在界面线程显示；读取失败时提示
	 */
	abstract class ChatLoad<T> implements Runnable {
		/**
		 * Runs on whatever thread calls run; the callers start it with new Thread, so load stays
		 * off the UI thread.
		 */
		abstract T load() throws IOException;

		abstract void show(T data);

		public void run() {
			try {
				// If load throws IOException, show is skipped and only the toast appears.
				final T data = load();
				runOnUiThread(new Runnable() {
					public void run() {
						show(data);
					}
				});
			} catch (IOException e) {
				toast(getString(R.string.chat_load_failed) + e.getMessage());
			}
		}
	}

	/**
	 * 把文字 content 发给 username：发出后在界面线程运行 sent，失败时提示
	 */
	void sendChatText(String username, String content, final Runnable sent) {
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, username), new EMCallBack() {
			@Override
			public void onSuccess() {
				// sent is posted to the UI thread because the callers' Runnables touch views.
				runOnUiThread(sent);
			}

			@Override
			public void onError(int code, String error) {
				toast(getString(R.string.chat_send_failed) + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 消息在列表中显示的文字：文字消息的内容，文件消息的文件名
	 */
	static String messageText(EMMessage message) {
		MessageBody body = message.getBody();
		// Only text and file messages may be passed: any body that is not a FileMessageBody is
		// cast to TextMessageBody.
		return body instanceof FileMessageBody ? ((FileMessageBody) body).getFileName() : ((TextMessageBody) body).getMessage();
	}

	private void toast(final String text) {
		// Posts to the UI thread so it can be called from background threads and SDK callbacks.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
