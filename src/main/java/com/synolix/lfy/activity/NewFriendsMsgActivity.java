/*
 * Lists stored friend-invitation messages and opens a detail screen for the tapped sender.
 * onCreate loads the messages through InviteMessgeDao, binds them to the adapter and resets the
 * unread count of the contact entry keyed "item_new_friends". A tap starts PersonalDetailsActivity
 * with the sender's username and a "type" extra. The extra is "send" when the sender is already in
 * the contact list and "add" otherwise.
 */
package com.synolix.lfy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.applib.controller.HXSDKHelper;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.adapter.NewFriendsMsgAdapter;
import com.synolix.lfy.db.InviteMessgeDao;
import com.synolix.lfy.domain.InviteMessage;

import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {

	private Context mContext;
	private ListView listView;
	private NewFriendsMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext= this;
		setContentView(R.layout.activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		// 设置adapter
		InviteMessgeDao dao = new InviteMessgeDao(this);
		// The DAO list is loaded once here; the adapter shows this snapshot until the activity is
		// recreated.
		List<InviteMessage> msgs = dao.getMessagesList();
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		// 清空新朋友的未读消息数

		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends")
				.setUnreadMsgCount(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener (){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Membership is checked against the live contact list at tap time, so someone
				// added after the screen opened gets "send".
				if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(adapter.getItem(position).getFrom())) {
					Intent intent = new Intent();
					intent.setClass(mContext, PersonalDetailsActivity.class);
					intent.putExtra("username", adapter.getItem(position).getFrom());
					intent.putExtra("type", "send");
					mContext.startActivity(intent);
				}else{
		    		Intent intent = new Intent();
		    		intent.setClass(mContext, PersonalDetailsActivity.class);
		    		intent.putExtra("username", adapter.getItem(position).getFrom());
		    		intent.putExtra("type", "add");
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

}
