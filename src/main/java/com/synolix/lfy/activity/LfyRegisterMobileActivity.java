/*
 * Lets a user bind a mobile number to the account, or skip that step, then sends them on to a
 * screen chosen by the "from" intent extra. checkMobile validates the typed number and, if no
 * request is pending, updateMobile POSTs it with the stored token and user name. The mobile field
 * carries the number from the check to the response handler, which saves it to preferences and
 * calls jump on success. hasSendJson and the progress dialog are set when the request starts and
 * reset in both callbacks.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.UpdateUserMobileJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class LfyRegisterMobileActivity extends BaseActivity implements View.OnClickListener{

	private static String TAG = "LfyRegisterMobileActivity";
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Overwritten in initView by the intent extra, which is null when the caller passed none; jump
	 * treats null like an unknown value.
	 */
	private String from = "";
	/**
	 * True while an update request is in flight. It blocks a second submit until a callback resets
	 * it.
	 */
	private boolean hasSendJson = false;
	private ImageView mIvBack;
	private EditText mEdtMobile;
	private RelativeLayout mRlSubmit;
	private TextView mTvSkip;
	/**
	 * Set in checkMobile just before the request and read in the success callback to store the
	 * bound number.
	 */
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_lfy_register_mobile);
		initView();
		setListener();
	}
	private void initView() {
		pd = new ProgressDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		// The dialog cannot be dismissed by touching outside, so it stays up until a request
		// callback dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在注册...");
		from = getIntent().getStringExtra("from");
		mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
		mRlSubmit = (RelativeLayout) findViewById(R.id.rl_submit);
		mTvSkip = (TextView) findViewById(R.id.tv_skip);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
	}
	private void setListener() {
		mRlSubmit.setOnClickListener(this);
		mTvSkip.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_submit:
			checkMobile();
			break;
		case R.id.tv_skip:
			jump();
			break;
		default:
			break;
		}
		
	}
	private void checkMobile() {
		// Empty or whitespace-only input shows an inline error on the field instead of a toast.
		if(mEdtMobile.getText().toString().trim().equals("")){
			mEdtMobile.requestFocus();
			mEdtMobile.setError(getString(R.string.register_mobile_error));
		}else if(CommonUtils.isMobileNum(mEdtMobile.getText().toString().trim())){
			mobile = mEdtMobile.getText().toString().trim();
			//绑定手机号
			UpdateUserMobileJson updateUserMobileJson = new UpdateUserMobileJson(LfyApplication.getInstance().getToken(), mobile, LfyApplication.getInstance().getUserName());
			// Repeated taps while a request is pending are ignored without feedback.
			if(!hasSendJson){
				updateMobile("http://203.0.113.10/lfy-api/UpdateUserPhone/", updateUserMobileJson);	
			}
		}else{
			// Non-empty input that CommonUtils.isMobileNum rejects ends up here.
			Toast.makeText(mContext, "手机号验证失败，请重新输入手机号！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Used by both the skip link and a successful bind. ChangeAvatar opens MyInformationActivity,
	 * toCollectionActivity opens CollectionActivity, and chat and sence both open
	 * ChatAllHistoryActivity. A null or any other value opens MainActivity. finish() runs on every
	 * path so this screen leaves the back stack.
	 */
	private void jump(){
		if (from != null) {
			if(from.equals("ChangeAvatar")){
				startActivity(new Intent(mContext,MyInformationActivity.class));
			}else if (from.equals("toCollectionActivity")) {
				startActivity(new Intent(mContext,CollectionActivity.class));
			}else if (from.equals("chat")) {
				Intent intent = new Intent(mContext,
								ChatAllHistoryActivity.class);
				startActivity(intent);
			}else if (from.equals("sence")) {
				Intent intent = new Intent(mContext,
								ChatAllHistoryActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mContext,MainActivity.class));
			}
		}else{
			startActivity(new Intent(mContext,MainActivity.class));
		}
		finish();
	}
	/**
	 * 绑定手机号
	 */
	 private void updateMobile(String updateMobileUrl, UpdateUserMobileJson updateUserMobileJson) {
			Log.i(TAG, "<updateMobile>--<onResponse>--上传的JSon数据");
			// The flag and dialog are set before the request is queued, so a fast second tap is
			// already blocked.
			hasSendJson = true;
			pd.show();
			// A raw BaseResult with no type argument: only message and code are read from the
			// reply, never data.
			Type type = new TypeToken<BaseResult>(){}.getType();
			JsonListRequest<BaseResult> mJsonRequest = new JsonListRequest<BaseResult>(mContext,
					Request.Method.POST, updateMobileUrl, updateUserMobileJson.toString(), null, null,type,false,new Response.Listener<BaseResult>() {
						@Override
						public void onResponse(BaseResult arg0) {
							Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
							//获取到最外层的数据
							String message = arg0.getMessage();
							int code = arg0.getCode();
							Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  message = " + message);
							Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  code = " + code);
							// On code 0 the number is saved for the current user before jump
							// leaves this screen. Any other code only shows the server message, so
							// the user can edit and retry.
							if(code==0){
								Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();		
								HXPreferenceUtils.getInstance().setCurrentUserMobile(mobile);
								jump();
							}else{
								Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();	
							}
								// Runs on success and on a non-zero code alike, so the dialog
								// closes and the next submit is allowed.
								pd.dismiss();
								hasSendJson = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Without an HTTP response networkResponse is null, and only the
							// toasts and logs below run.
							NetworkResponse response = arg0.networkResponse;
							if (response != null) {
								String json;
								try {
									json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
									Log.i(TAG, "<updateMobile>--<onErrorResponse> -- json = " + json);
									Log.i(TAG, "<updateMobile>--<onErrorResponse> -- response.data = " + response.data);
									Log.i(TAG, "<updateMobile>--<onErrorResponse> -- response.headers = " + response.headers);
									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
							}
							if(arg0!=null){
								// Chooses the toast by the error class name in toString: no
								// connection, server error, timeout, otherwise a generic failure.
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
							Log.i(TAG, "<updateMobile>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
							Log.i(TAG, "<updateMobile>--<onErrorResponse>--服务器请求失败： response = " + response);
								// Reset here too, so a failed request does not leave submissions
								// blocked or the dialog showing.
								pd.dismiss();
								hasSendJson = false;
						}
					});
			VolleyUtil.addRequest(mJsonRequest);
		}
}
