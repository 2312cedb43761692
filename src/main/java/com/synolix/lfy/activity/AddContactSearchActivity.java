/*
 * Searches users by keyword with a POST request through Volley and lists the results. Each row is
 * a map with Username and Imagepath keys, which SearchFriendsAdapter reads. Tapping a row opens
 * PersonalDetailsActivity with that username and type add. The add button sends a contact
 * invitation on a background thread and reports the outcome in a toast on the UI thread.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.SearchFriendsJson;
import com.synolix.lfy.adapter.SearchFriendsAdapter;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.getUserByUsernameBean;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加好友：按用户名或昵称搜索用户，点"添加"发出好友邀请，点一行看其详情
 */
public class AddContactSearchActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so results are cleared and refilled in place and
	 * then the adapter is notified.
	 */
	private final ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private SearchFriendsAdapter mAdapter;
	private EditText mEtKeywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_search);
		mEtKeywords = (EditText) findViewById(R.id.edit_note);
		mAdapter = new SearchFriendsAdapter(this, mList);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
		mAdapter.setAdapterListener(new SearchFriendsAdapter.SearchFriendsAdapterListener() {
			@Override
			public void onItemClick(int position) {
				// The Username key must match the key filled in by search.
				startActivity(new Intent(AddContactSearchActivity.this, PersonalDetailsActivity.class)
						.putExtra("username", mAdapter.getItem(position).get("Username").toString()).putExtra("type", "add"));
			}

			@Override
			public void addClick(int position) {
				addContact(mAdapter.getItem(position).get("Username").toString());
			}
		});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and sends no request.
				String keywords = mEtKeywords.getText().toString().trim();
				if (keywords.length() == 0) {
					Toast.makeText(AddContactSearchActivity.this, R.string.add_contact_keywords_empty, Toast.LENGTH_SHORT).show();
				} else {
					search(keywords);
				}
			}
		});
	}

	private void search(String keywords) {
		// TypeToken keeps the generic type, so the response parses into a BaseResult holding a
		// list of users.
		Type type = new TypeToken<BaseResult<List<getUserByUsernameBean>>>() {
		}.getType();
		SearchFriendsJson json = new SearchFriendsJson(keywords, LfyApplication.getInstance().getToken());
		VolleyUtil.addRequest(new JsonListRequest<BaseResult<List<getUserByUsernameBean>>>(this, Request.Method.POST,
				"http://203.0.113.10/lfy-api/SearchFriends/", json.toString(), null, null, type, false,
				new Response.Listener<BaseResult<List<getUserByUsernameBean>>>() {
					@Override
					public void onResponse(BaseResult<List<getUserByUsernameBean>> result) {
						// Any non-zero code counts as failure: the server's message is shown and
						// the previous results stay on screen.
						if (result.getCode() != 0) {
							Toast.makeText(AddContactSearchActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						// Old results are cleared only on a successful response.
						mList.clear();
						for (getUserByUsernameBean user : result.getData()) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("Username", user.getUsername());
							item.put("Imagepath", user.getImagepath());
							mList.add(item);
						}
						mAdapter.notifyDataSetChanged();
						// Checked after notifying, so the emptied list is drawn before the
						// not-found toast appears.
						if (mList.isEmpty()) {
							Toast.makeText(AddContactSearchActivity.this, R.string.add_contact_not_found, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error the list is left unchanged.
						Toast.makeText(AddContactSearchActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
					}
				}));
	}

	/** 在后台向 username 发出好友邀请，结果以提示显示 */
	private void addContact(final String username) {
		// addContact works through the SDK and can throw, so it runs off the UI thread; the toast
		// is posted back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					EMContactManager.getInstance().addContact(username, getString(R.string.Add_a_friend));
					result = getString(R.string.send_successful);
				} catch (Exception e) {
					// Failure text is the failure string followed by the exception's message.
					result = getString(R.string.Request_add_buddy_failure) + e.getMessage();
				}
				// Copied into a final variable so the inner Runnable can read it.
				final String text = result;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(AddContactSearchActivity.this, text, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
