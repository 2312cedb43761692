/*
 * Shows another user's profile, fetched from the server by the username passed in the intent, and
 * offers one action. The action is either opening a chat or sending a friend request, chosen by
 * the "type" extra. initView reads the extras, labels the action button, shows a loading dialog
 * and queues a Volley POST. Its success callback fills the name, nickname, sex icon, avatar and
 * signature views. It also stores nickname and sex, which the barcode dialog reads later.
 * addContact checks for self, an existing friend and a blacklisted friend before sending the
 * request on a worker thread.
 */
package com.synolix.lfy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.GetUserJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.getUserByUsernameBean;
import com.synolix.lfy.dialog.AlertDialog;
import com.synolix.lfy.dialog.CodeDialog;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 个人详情
 */
public class PersonalDetailsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mIvBack,mIvAvatar,mIvSex;
	private TextView mTvSend,mTvNickname,mTvSignature,mTvUsername;
	private RelativeLayout mRlBarcode,mRlSend;
	private String username,type,nickname,sex;//username:页面传递过来的用户名; type为"send"时发消息，否则加为好友
	private static String TAG = PersonalDetailsActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Loading dialog for the profile request; both the success and the error callback dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Separate dialog for the friend request, created anew on each addContact call and dismissed
	 * only from callbacks posted to the UI thread.
	 */
	private ProgressDialog progressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_personal_details);
        initView();
        initListener();
    }
	
	private void initView(){
		// If no username extra is given, no profile request is sent, pd is never shown and the
		// views keep their layout contents.
		username = getIntent().getStringExtra("username");
		type = getIntent().getStringExtra("type");
		mTvSignature = (TextView) findViewById(R.id.tv_signature);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvAvatar = (ImageView) findViewById(R.id.iv_personal_img);
		mIvSex = (ImageView) findViewById(R.id.iv_sex);
		mTvSend = (TextView) findViewById(R.id.tv_me_send);
		// The label matches the branch taken in onClick: "send" opens a chat, and any other value
		// sends a friend request.
		if(type.equals("send")){
			mTvSend.setText("发消息");
		}else{
			mTvSend.setText("加为好友");
		}
		mRlSend = (RelativeLayout) findViewById(R.id.rl_me_send);
		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mRlBarcode = (RelativeLayout) findViewById(R.id.rl_barcode);
		
		pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载...");
		if(username!=null){
			pd.show();
			GetUserJson mGetUserJson = new GetUserJson(LfyApplication.getInstance().getToken(),username);
			getUserByUsernameRequest("http://203.0.113.10/lfy-api/getUserByUsername/", mGetUserJson);
		}
	}
	
	private void initListener(){
		mIvBack.setOnClickListener(this);
		mRlSend.setOnClickListener(this);
		mRlBarcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rl_barcode:
			// nickname and sex are set only by the profile response, so opening the dialog before
			// it arrives passes null for both.
			CodeDialog codeDialog = new CodeDialog(mContext,username,nickname,sex);
			codeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			codeDialog.show();
			break;
		case R.id.rl_me_send:
			if(type.equals("send")){//发消息
				// The chat id is taken from the username view, which only the profile response
				// fills; finishing means back skips this screen.
				startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", mTvUsername.getText().toString()));
				this.finish();
			}else{//加为好友
				addContact(username);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加contact
	 * 
	 * @param name
	 */
	public void addContact(final String name) {
		// The checks run in order: self first, then existing contact, and only then the network
		// request; each failed check opens the AlertDialog activity and returns.
		if (LfyApplication.getInstance().getUserName().equals(name)) {
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", str));
			return;
		}

		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(name)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames().contains(name)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String alreadyFriendText = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", alreadyFriendText));
			return;
		}

		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		String sendingText = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The contact request runs on a worker thread, and all dialog and toast work is posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {

				try {
					String reason = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(name, reason);
					// On success the user is sent to the contact list and this screen is closed.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String successText = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), successText, Toast.LENGTH_LONG).show();
							startActivity(new Intent(mContext,LfyContactListActivity.class));
							finish();
						}
					});
				} catch (final Exception e) {
					// On failure the screen stays open so the user can try again, and the
					// exception message is appended to the toast text.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String failureText = getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), failureText + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	//getUserByUsername接口
	private void getUserByUsernameRequest(String url, GetUserJson mGetUserJson) {
		Log.i(TAG,"<getUserByUsernameRequest>--<onResponse>--上传的JSon数据：  username = "+username);
		// The anonymous TypeToken subclass keeps the full generic type
		// BaseResult<getUserByUsernameBean> at runtime despite erasure, so the parsed result
		// carries typed data.
		Type type = new TypeToken<BaseResult<getUserByUsernameBean>>() {}.getType();
		// The POST body is the string form of mGetUserJson; the request is only built here and
		// runs once it is queued at the end.
		JsonListRequest<BaseResult<getUserByUsernameBean>> request = new JsonListRequest<BaseResult<getUserByUsernameBean>>(mContext, Request.Method.POST, url, mGetUserJson.toString(), null, null,
				type, false, new Response.Listener<BaseResult<getUserByUsernameBean>>() {
					@Override
					public void onResponse(BaseResult<getUserByUsernameBean> arg0) {
						Log.i(TAG,"<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "+arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG,"<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  message = "+message);
						Log.i(TAG,"<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  code = "+code);
						// Only code 0 updates the views; any other code toasts the server's
						// message, and a code 0 with null data leaves the views unchanged.
						if(code==0){
							getUserByUsernameBean data = arg0.getData();
							if(data!=null){
								mTvUsername.setText(data.getUsername());
								// A null or empty nickname falls back to the username. For
								// example, nickname "" and username "alice" both display and store
								// "alice".
								if(data.getNickname()!=null&&!data.getNickname().equals("")){
									nickname = data.getNickname();
									mTvNickname.setText(data.getNickname());
								}else{
									mTvNickname.setText(data.getUsername());
									nickname = data.getUsername();
								}
								sex = data.getSex();
								// "f" and "m" pick the two icons; null or any other value hides
								// the icon.
								if(sex!=null){
									if(sex.equals("f")){//girl
										mIvSex.setImageResource(R.drawable.sex_girl);
									}else if(sex.equals("m")){//boy
										mIvSex.setImageResource(R.drawable.me_sex);
									}else{
										mIvSex.setVisibility(View.GONE);
									}
								}else{
									mIvSex.setVisibility(View.GONE);
								}
								// On your own profile the avatar comes from the current-user
								// helper instead of a lookup by username.
								if(data.getUsername().equals(LfyApplication.getInstance().getUserName())){//是否是自己的详情页
									UserUtils.setCurrentUserAvatar(mContext, mIvAvatar);
								}else{
									UserUtils.setUserAvatar(mContext, data.getUsername(), mIvAvatar);
								}
								// Only a null signature gets the placeholder text; an empty string
								// is shown as it is.
								if(data.getSignature()!=null){
									mTvSignature.setText(data.getSignature());
								}else{
									mTvSignature.setText("个性签名");
								}
								
							}
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						// This runs for every code, so a parsed response always closes the loading
						// dialog.
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response =arg0.networkResponse;
						// networkResponse is null when no HTTP reply arrived, as with no
						// connection or a timeout; a reply body is decoded with its header charset
						// and only logged.
						if(response != null){
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG,"<getUserByUsernameRequest>--<onErrorResponse> -- json = "+json);
								Log.i(TAG,"<getUserByUsernameRequest>--<onErrorResponse> -- response.data = "+response.data);
								Log.i(TAG,"<getUserByUsernameRequest>--<onErrorResponse> -- response.headers = "+response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// The error kind is found by matching the Volley class name in the error's
						// string form. The first match wins, and anything else gets the generic
						// failure text.
						if(arg0!=null&&arg0.toString().contains("com.android.volley.NoConnectionError")){
							Toast.makeText(mContext, mContext.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//com.android.volley.NoConnectionError
						}else if(arg0!=null&&arg0.toString().contains("com.android.volley.ServerError")){
							Toast.makeText(mContext, mContext.getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();//com.android.volley.ServerError
						}else if(arg0!=null&&arg0.toString().contains("com.android.volley.TimeoutError")){
							Toast.makeText(mContext, mContext.getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();//com.android.volley.TimeoutError
						}else{
							Toast.makeText(mContext, mContext.getString(R.string.request_fail), Toast.LENGTH_SHORT).show();//其他错误
						}
						Log.i(TAG,"<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： arg0 = "+arg0);
						Log.i(TAG,"<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： response = "+response);
						pd.dismiss();
					}
				});
		// Callbacks arrive later, so initView returns with pd still showing.
		VolleyUtil.addRequest(request);
	}
	
}
