/*
 * Shows the signed-in user's contacts as a list with an alphabetical sidebar. initView seeds the
 * shared contactList with two fixed entries, queues a POST for the friend list, and binds the list
 * to a ContactAdapter. The response listener appends one FriendsUser per returned friend, with a
 * section letter from setUserHead, and then refreshes the adapter. The back icon closes the
 * screen, and the add icon opens the contact search screen.
 */
package com.synolix.lfy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.util.HanziToPinyin;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.ContactListJson;
import com.synolix.lfy.adapter.ContactAdapter;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.Friends;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.widget.Sidebar;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LfyContactListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as the log tag for every Log.i call in this activity, including the request callbacks.
	 */
	public static final String TAG = "ContactlistFragment";
	private ListView listView;
	private Sidebar sidebar;
	private ContactAdapter adapter;
	/**
	 * Backing list shared with the adapter: the two fixed entries come first and fetched friends
	 * are appended after them, so changes show once notifyDataSetChanged runs.
	 */
	private List<FriendsUser> contactList;
	private  ProgressDialog pd;
	private Context mContext ;
	private boolean hasSendJson = false;
	private ImageView mIvBack;
	private ImageView mIvAdd;
	/**
	 * 是否为下拉刷新
	 */
	private boolean isPullDownRefreshing;
	/**
	 * 是否为上拉加载
	 */
	private boolean isPullUpRefreshing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_lfy_contact_list);
		initView();
		setListener();
	}
	private void initView() {
		
		// Each add at index 0 pushes earlier items down, so after both adds the order is new
		// friends first, then groups.
		contactList = new ArrayList<FriendsUser>();
		FriendsUser item0 = new FriendsUser();
		item0.setUsername("item_groups");
		item0.setNick("群聊");
		contactList.add(0, item0);
		FriendsUser item1 = new FriendsUser();
		item1.setUsername("item_new_friends");
		item1.setNick("新的朋友");
		contactList.add(0, item1);
		
		pd = new ProgressDialog(mContext);
		
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvAdd = (ImageView) findViewById(R.id.iv_new_contact);
		listView = (ListView) findViewById(R.id.list);
		//获取联系人列表
		 ContactListJson mContactListJson = new ContactListJson(LfyApplication.getInstance().getUserName(), LfyApplication.getInstance().getToken());
		 // The request is queued before the adapter exists. The response listener calls
		 // adapter.notifyDataSetChanged, so the adapter below must be set before any response is
		 // delivered.
		 getContactList("http://203.0.113.10/lfy-api/FriendsListByname/", mContactListJson);	
		listView.setDivider(null);
		// The adapter holds this same contactList instance, which is why appending to the list in
		// the callback and then notifying is enough to update the screen.
		adapter = new ContactAdapter(mContext, R.layout.row_contact, contactList);
		listView.setAdapter(adapter);
		
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		
	}
	private void setListener() {
		mIvBack.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_new_contact:
			Intent intent0 = new Intent(mContext,AddContactSearchActivity.class);
			startActivity(intent0);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 获取联系人列表
	 */
	 public void getContactList(String getContactListUrl, ContactListJson mContactListJson) {
			Log.i(TAG, "<loginRequest>--<onResponse>--上传的JSon数据");
			// The anonymous TypeToken subclass keeps the full generic type
			// BaseResult<List<Friends>> at runtime, which a plain class literal would lose, so the
			// reply can be parsed into a typed list of Friends.
			Type type = new TypeToken<BaseResult<List<Friends>>>(){}.getType();
			
			JsonListRequest<BaseResult<List<Friends>>> mJsonRequest = new JsonListRequest<BaseResult<List<Friends>>>(mContext,
					Request.Method.POST, getContactListUrl, mContactListJson.toString(), null, null,type,true, new Response.Listener<BaseResult<List<Friends>>>() {
				@Override
				public void onResponse(BaseResult<List<Friends>> arg0) {
					Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
					//获取到最外层的数据
					String message = arg0.getMessage();
					int code = arg0.getCode();
					List<Friends> data = arg0.getData();
					Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
					Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
					Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);
					// Only code 0 counts as success. Any other code shows the server's message and
					// leaves the list unchanged, though the adapter is still notified.
					if(code==0){
						if(data!=null){
							// Each Friends entry maps fname to nick, fimage to avatar and
							// fusername to username. setUserHead builds a throwaway user only to
							// compute its section header.
							for(int i = 0;i<data.size();i++){
								FriendsUser friendsUser = new FriendsUser();
								String nick = data.get(i).getFname();
								String avatar = data.get(i).getFimage();
								String username = data.get(i).getFusername();
								String header = setUserHead(username).getHeader();
								friendsUser.setAvatar(avatar);
								friendsUser.setHeader(header);
								friendsUser.setUsername(username);
								friendsUser.setNick(nick);
								friendsUser.setUnreadMsgCount(0);
								Log.i(TAG,friendsUser.toString());
								// Appended in server order after any existing entries; nothing
								// already in the list is checked against the new entry.
								contactList.add(friendsUser);
							}
							
						}else{
							Toast.makeText(mContext, "返回数据为空", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
					hasSendJson = false;
					adapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// networkResponse is null when no HTTP response came back, so the body is
					// decoded and logged only when present, using the charset named in the
					// response headers.
					NetworkResponse response = arg0.networkResponse;
					if (response != null) {
						String json;
						try {
							json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
							Log.i(TAG, "<loginRequest>--<onErrorResponse> -- json = " + json);
							Log.i(TAG, "<loginRequest>--<onErrorResponse> -- response.data = " + response.data);
							Log.i(TAG, "<loginRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}
						if(arg0!=null){
							// The error kind is picked by matching the class name in the error's
							// toString, checked in order: no connection, server error, timeout,
							// then a generic failure message.
							if(arg0.toString().contains("com.android.volley.NoConnectionError")){
								Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							}else if(arg0!=null&&arg0.toString().contains("com.android.volley.ServerError")){
								Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
							}else if(arg0!=null&&arg0.toString().contains("com.android.volley.TimeoutError")){
								Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
							}
						}
						Log.i(TAG, "<loginRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<loginRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						hasSendJson = false;
				}
			});
			VolleyUtil.addRequest(mJsonRequest);
			
		}
	/**
	 * Derives the one-character section header for a username. It is empty for item_new_friends
	 * and '#' when the name starts with a digit, so '7abc' gives '#'. Otherwise it is the
	 * upper-cased first letter of the pinyin of the first character, so a first character whose
	 * pinyin starts with 'z' gives 'Z'. Expects a non-null, non-empty username, since equals and
	 * charAt(0) are called on it.
	 */
	FriendsUser setUserHead(String username) {
		FriendsUser user = new FriendsUser();
	    user.setUsername(username);
	    String headerName = null;
	    // Uses the nick when it is non-empty, else the username; only the username has been set on
	    // this new user.
	    if (!TextUtils.isEmpty(user.getNick())) {
	      headerName = user.getNick();
	    } else {
	      headerName = user.getUsername();
	    }
	    if (username.equals("item_new_friends")) {
	      user.setHeader("");
	    } else if (Character.isDigit(headerName.charAt(0))) {
	      user.setHeader("#");
	    } else {
	      user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
	      // A pinyin result outside a to z, such as punctuation or a symbol, falls back to the '#'
	      // section.
	      char header = user.getHeader().toLowerCase().charAt(0);
	      if (header < 'a' || header > 'z') {
	        user.setHeader("#");
	      }
	    }
	    return user;
	  }
}
