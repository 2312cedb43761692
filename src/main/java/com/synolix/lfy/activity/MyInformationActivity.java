/*
 * Lets the signed-in user view and edit their profile: avatar, background image, nickname,
 * password, mobile number, sex and signature, plus a QR-style code dialog and logout. refresh()
 * copies stored values from HXPreferenceUtils into the views. Each row click in onClick opens a
 * dialog. Its confirm button validates the input, shows the shared progress dialog pd, and hands a
 * request object to one of the request methods. Each success callback writes the new value to
 * preferences and to its label, and every upload or update callback dismisses pd. Images take a
 * chain of steps: a row click sets UPDATEAVATAR, the popup starts the camera or gallery,
 * onActivityResult sends the picture to a crop activity, and setPicToView uploads the crop.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.EMCallBack;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.UpdateUserMobileJson;
import com.synolix.lfy.action.UpdateUserNicknameJson;
import com.synolix.lfy.action.UpdateUserPasswordJson;
import com.synolix.lfy.action.UpdateUserSexJson;
import com.synolix.lfy.action.UpdateUserSignatureJson;
import com.synolix.lfy.bean.Avatar;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.constants.Constant;
import com.synolix.lfy.dialog.CodeDialog;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.NetWorkUtil;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.UserUtils;
import com.synolix.lfy.view.MyPopupWindow;
import com.synolix.lfy.view.MyPopupWindow.OnDismiss;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationActivity extends BaseActivity implements OnClickListener{
	/**
	 * Log tag shared by every Log call in this class.
	 */
	private static String TAG = MyInformationActivity.class.getSimpleName();
	/**
	 * Built lazily on the first showPopupWindow call and then reused for both avatar and
	 * background picks, so it stays null until a picture row is tapped; onActivityResult checks
	 * for null before dismissing it.
	 */
	private MyPopupWindow popWindow;
	private TextView photograph, albums;
	private LinearLayout cancel;
	private LayoutInflater layoutInflater;
	/**
	 * Set to this in onCreate; used for dialogs, toasts and requests, including from callbacks
	 * that run after the click handler returns.
	 */
	Context mContext;

	private RelativeLayout mRlAvatar, mRlNickname,mRlPassword, mRlMobile,mRlSignature, 
	mRlBackground, mRlCode, mRlSex, mRlLogout;
	/**
	 * Image views refreshed through UserUtils, which reads the stored avatar or background URL, so
	 * they change only after preferences are updated.
	 */
	private ImageView mIvBackground, mIvAvatar;
	private TextView mTvNickname, mTvSignature, mTvSex,mTvMobile;
	private LinearLayout ll;
	/**
	 * Shared between onClick, startPhotoZoom and setPicToView: true means the current picture is
	 * an avatar (1:1 crop, JSON upload), false means a background (16:10 crop, form upload). It
	 * starts as true, so an image result that arrives without a prior row click is handled as an
	 * avatar.
	 */
	private boolean UPDATEAVATAR = true;
	
	/**
	 * Overwritten with the message field of each parsed background-upload response; it starts out
	 * holding the fixed failure text.
	 */
	private String uploadMessage  = "上传失败";
	/**
	 * True while a mobile-number request is in flight. updateMobile sets it before queuing, and
	 * both of its callbacks clear it; the mobile dialog checks it so a second tap cannot queue
	 * another request meanwhile.
	 */
	private boolean hasSendJson = false;
	/**
	 * One progress dialog shared by all profile edits: it is shown before a request is queued and
	 * dismissed in every response and error callback. logout() uses its own local dialog instead.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_information);
		initView();
		setListener();
		refresh();
	}

	private void initView() {
		// Outside-touch cancel is disabled, so pd stays up until a callback dismisses it.
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在修改...");
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		mRlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		mRlCode = (RelativeLayout) findViewById(R.id.rl_code);
		mRlPassword = (RelativeLayout) findViewById(R.id.rl_password);
		// The password row is hidden whenever the stored value is non-zero. Its click listener is
		// still attached later, but a GONE view cannot receive taps.
		if(HXPreferenceUtils.getInstance().getCurrentUserThreeLogin() != 0) mRlPassword.setVisibility(View.GONE);
		mRlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		mRlSignature = (RelativeLayout) findViewById(R.id.rl_Signature);
		mRlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
		mRlBackground = (RelativeLayout) findViewById(R.id.rl_background);
		mRlMobile=(RelativeLayout) findViewById(R.id.rl_mobile);
		
		mIvBackground = (ImageView) findViewById(R.id.iv_background);
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		mTvSignature = (TextView) findViewById(R.id.tv_Signature);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);

		// The cache directory is created up front because the camera intent in initPop is told to
		// write avatar.jpg into it, and onActivityResult reads that same file back; the mkdirs
		// result is not checked.
		File destDir = new File(Environment.getExternalStorageDirectory()+Constant.IMAGE_CACHE_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
	}

	private void setListener() {
		// All rows share this activity as their listener; onClick tells them apart by view id.
		mRlAvatar.setOnClickListener(this);
		mRlNickname.setOnClickListener(this);
		mRlCode.setOnClickListener(this);
		mRlPassword.setOnClickListener(this);
		mRlSex.setOnClickListener(this);
		mRlSignature.setOnClickListener(this);
		mRlLogout.setOnClickListener(this);
		mRlBackground.setOnClickListener(this);
		mRlMobile.setOnClickListener(this);
	}

	/**
	 * Reads the current profile from HXPreferenceUtils, so calling it again after a preference
	 * change repaints every field. Null values leave the layout's default text in place.
	 */
	public void refresh() {
		UserUtils.setCurrentUserAvatar(mContext, mIvAvatar);
		UserUtils.setUserNick(HXPreferenceUtils.getInstance().getCurrentUserNick(), mTvNickname);
		UserUtils.setCurrentUserBackground(mContext, mIvBackground);

		
		
		if (HXPreferenceUtils.getInstance().getCurrentUserSex() != null) {
			// Only "m" and "f" are mapped to labels; any other stored value leaves the sex label
			// unchanged.
			if (HXPreferenceUtils.getInstance().getCurrentUserSex().equals("m"))
				mTvSex.setText("男");
			else if (HXPreferenceUtils.getInstance().getCurrentUserSex().equals("f"))
				mTvSex.setText("女");
		}

		if (HXPreferenceUtils.getInstance().getCurrentUserSignature() != null)
			mTvSignature.setText(HXPreferenceUtils.getInstance().getCurrentUserSignature());
		
		if(HXPreferenceUtils.getInstance().getCurrentUserMobile() != null )
			mTvMobile.setText(HXPreferenceUtils.getInstance().getCurrentUserMobile());
	}

	@Override
	public void onClick(View v) {
		// Each case builds its dialog fresh on every tap, so edit fields start from the stored
		// value, not from what was typed last time.
		switch (v.getId()) {
		case R.id.rl_mobile:
			final LayoutInflater mobilefactory = LayoutInflater.from(mContext);
			final View mobiledialogview = mobilefactory.inflate(R.layout.dialog_mobile, null);
			final EditText mobileedit = (EditText) mobiledialogview.findViewById(R.id.edt_dialog_mobile); 
			// Input is capped at 11 characters. Format is checked later by
			// CommonUtils.isMobileNum, and only for non-empty input.
			mobileedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			if(HXPreferenceUtils.getInstance().getCurrentUserMobile()!=null)mobileedit.setText(HXPreferenceUtils.getInstance().getCurrentUserMobile());
			Builder mobilebuilder = new AlertDialog.Builder(mContext);
			mobilebuilder.setTitle("修改手机号").setView(mobiledialogview).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel passes true so that, if an earlier invalid confirm set the dialog's
					// internal showing flag to false, the automatic dismiss after this click works
					// again.
					closeDialog(dialog,true);
				}
			});
			mobilebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, mobileedit.getText().toString());
					// An empty or whitespace-only entry skips validation and sends the request
					// with a null number. On success, updateMobile stores null and blanks the
					// label.
					if(mobileedit.getText().toString().trim()==null|mobileedit.getText().toString().trim().equals("")){
						pd.show();
						UpdateUserMobileJson updateUserMobileJson=new UpdateUserMobileJson(LfyApplication.getInstance().getToken(), null, LfyApplication.getInstance().getUserName());
						// The request is skipped while another mobile request is pending, but pd
						// is still shown and the dialog closes.
						if(!hasSendJson){
							updateMobile("http://203.0.113.10/lfy-api/UpdateUserPhone/", updateUserMobileJson,null);
						}
						closeDialog(dialog,true);
					}                                 
					else if(!CommonUtils.isMobileNum(mobileedit.getText().toString().trim())){
						Toast.makeText(mContext, "手机号无效！", Toast.LENGTH_SHORT).show();
						closeDialog(dialog,false);
					}
					else if(mobileedit.getText().toString().trim().equals(HXPreferenceUtils.getInstance().getCurrentUserMobile())){
						Toast.makeText(mContext, "输入手机号和当前手机一致，请更换手机号码操作。", Toast.LENGTH_SHORT).show();
						closeDialog(dialog,false);
					}
					else{
						pd.show();
						// The trimmed number goes both into the request body and to the success
						// callback, which stores exactly that string.
						UpdateUserMobileJson updateUserMobileJson=new UpdateUserMobileJson(LfyApplication.getInstance().getToken(), mobileedit.getText().toString().trim(), LfyApplication.getInstance().getUserName());
						if(!hasSendJson){
							updateMobile("http://203.0.113.10/lfy-api/UpdateUserPhone/", updateUserMobileJson,mobileedit.getText().toString().trim());
						}
						closeDialog(dialog,true);
					}
				}
			});
			mobilebuilder.show();
			break;
		case R.id.rl_avatar:
			// The flag must be set before the popup opens, because the picker results come back
			// later through onActivityResult, which reads it.
			UPDATEAVATAR = true;
			showPopupWindow(mRlAvatar);
			break;
		case R.id.rl_background:
			UPDATEAVATAR = false; //修改头像状态为否
			// The same popup instance serves both rows; only the anchor view and the UPDATEAVATAR
			// flag differ.
			showPopupWindow(mRlBackground);
			break;
		case R.id.rl_nickname:
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View dialogview = factory.inflate(R.layout.dialog_feedback, null);
			final EditText edit = (EditText) dialogview.findViewById(R.id.tv_dialog_new_userpwd);
			// Nickname input is capped at 10 characters.
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			if(HXPreferenceUtils.getInstance().getCurrentUserNick()!=null)edit.setText(HXPreferenceUtils.getInstance().getCurrentUserNick());
			Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("更改昵称").setView(dialogview).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeDialog(dialog,true);
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The emptiness test is not trimmed, so a nickname made only of spaces passes
					// and is sent as-is.
					if(edit.getText().toString().equals("")){
						Toast.makeText(mContext, "账户名不能为空", Toast.LENGTH_SHORT).show();
						closeDialog(dialog,false);
					}
					else{
						pd.show();
						UpdateUserNicknameJson updateUserNicknameJson = new UpdateUserNicknameJson(LfyApplication.getInstance().getToken(),
								edit.getText().toString(), LfyApplication.getInstance().getUserName());
						// The raw text is passed along so the success callback can store and
						// display exactly what the server accepted.
						UpdateUserNicknameJsonRequest("http://203.0.113.10/lfy-api/UpdateUserNickname/", updateUserNicknameJson,edit.getText().toString());
						closeDialog(dialog,true);
					}
				}
			});
			builder.show();
			break;
		case R.id.rl_code:
			// The code dialog receives the username, nickname and sex straight from storage, so it
			// reflects the last saved values, not pending edits.
			CodeDialog codeDialog = new CodeDialog(mContext, LfyApplication.getInstance().getUserName(),
					HXPreferenceUtils.getInstance().getCurrentUserNick(), HXPreferenceUtils.getInstance().getCurrentUserSex());
			// requestWindowFeature has to come before show(), because the dialog's window content
			// is installed when it is first shown.
			codeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			codeDialog.show();
			break;
		case R.id.rl_password:
			LayoutInflater passwordfactory = LayoutInflater.from(mContext);
			final View passworddialogview = passwordfactory.inflate(R.layout.dialog_password, null);
			final EditText oldpassword=(EditText) passworddialogview.findViewById(R.id.tv_dialog_old_userpwd);  
			final EditText newpassword = (EditText) passworddialogview.findViewById(R.id.tv_dialog_new_userpwd);   
			final EditText renewpassword = (EditText) passworddialogview.findViewById(R.id.tv_dialog_new_reuserpwd);  
			Builder passwordbuilder = new AlertDialog.Builder(mContext);
			passwordbuilder.setTitle("更改密码").setView(passworddialogview).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeDialog(dialog,true);
				}
			});
			passwordbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Validation order: old password present, new password present, confirmation
					// matches, then length. Only the first failing rule is reported.
					if(oldpassword.getText().toString().equals("")|oldpassword.getText().toString().equals(null)){
						Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_LONG).show();
						closeDialog(dialog,false);
					}
					else if(newpassword.getText().toString().equals("")|newpassword.getText().toString().equals(null)){
						Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
						closeDialog(dialog,false);
					}
					else if(!renewpassword.getText().toString().equals(newpassword.getText().toString())){
						Toast.makeText(mContext, "二次输入的密码不同！", Toast.LENGTH_LONG).show();
						closeDialog(dialog,false);
					}
					else if(newpassword.getText().toString().trim().length()<6){
						Toast.makeText(mContext, "密码不少于6位！", Toast.LENGTH_LONG).show();
						closeDialog(dialog,false);
					}
					else{
						pd.show();
						// Both passwords are hashed with CommonUtils.MD5 before they go into the
						// request body; the plain new password is kept only for the success
						// callback.
						UpdateUserPasswordJson updateUserPasswordJson = new UpdateUserPasswordJson(LfyApplication.getInstance().getToken(), 
								CommonUtils.MD5(oldpassword.getText().toString()),CommonUtils.MD5(newpassword.getText().toString()), LfyApplication.getInstance().getUserName());
						UpdateUserPasswordRequest("http://203.0.113.10/lfy-api/UpdateUserPassword/", updateUserPasswordJson,newpassword.getText().toString());
						closeDialog(dialog,true);
					}
				}
			});
			passwordbuilder.show();
			break;
		case R.id.rl_sex:
			LayoutInflater sexfactory = LayoutInflater.from(mContext);
			View sexdialogview = sexfactory.inflate(R.layout.dialog_sex, null);

			RelativeLayout mRlBoy = (RelativeLayout) sexdialogview.findViewById(R.id.rl_boy);
			RelativeLayout mRlGirl = (RelativeLayout) sexdialogview.findViewById(R.id.rl_girl);

			final ImageView mIvBoyUnchoose = (ImageView) sexdialogview.findViewById(R.id.iv_boy_unchoose);
			final ImageView mIvBoyChoose = (ImageView) sexdialogview.findViewById(R.id.iv_boy_choose);
			final ImageView mIvGirlUnchoose = (ImageView) sexdialogview.findViewById(R.id.iv_girl_unchoose);
			final ImageView mIvGirlChoose = (ImageView) sexdialogview.findViewById(R.id.iv_girl_choose);
			
			// Preselects the tick icons from the stored sex. With no stored value, or any value
			// other than "m" or "f", the layout's default icon visibility is shown.
			if (HXPreferenceUtils.getInstance().getCurrentUserSex() != null) {
				 if (HXPreferenceUtils.getInstance().getCurrentUserSex().equals("m")) {
					 mIvBoyUnchoose.setVisibility(View.GONE);
					 mIvBoyChoose.setVisibility(View.VISIBLE);
					 mIvGirlUnchoose.setVisibility(View.VISIBLE);
					 mIvGirlChoose.setVisibility(View.GONE);
				 } 
				 else if (HXPreferenceUtils.getInstance().getCurrentUserSex().equals("f")) {
					 mIvBoyUnchoose.setVisibility(View.VISIBLE);
					 mIvBoyChoose.setVisibility(View.GONE);
					 mIvGirlUnchoose.setVisibility(View.GONE);
					 mIvGirlChoose.setVisibility(View.VISIBLE);
				} 
			 }
			Builder sexbuilder = new AlertDialog.Builder(mContext);
			sexbuilder.setTitle("性别").setView(sexdialogview);
			// show() returns the AlertDialog instance, which the touch listeners below need in
			// order to dismiss it. The dialog has no buttons; picking a row is the confirm action.
			final AlertDialog sexdialog = sexbuilder.show();
			

			// onTouch fires on the first touch event, so the choice is sent as soon as the finger
			// lands. Returning false does not consume the event.
			mRlBoy.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mIvBoyUnchoose.setVisibility(View.GONE);
					mIvBoyChoose.setVisibility(View.VISIBLE);
					mIvGirlUnchoose.setVisibility(View.VISIBLE);
					mIvGirlChoose.setVisibility(View.GONE);

					// The request is sent even if "m" is already stored. pd is not shown on this
					// path, so the callback's pd.dismiss() has nothing to hide.
					UpdateUserSexJson updateUserSexJson = new UpdateUserSexJson(LfyApplication.getInstance().getToken(), "m",
							LfyApplication.getInstance().getUserName());
					UpdateUserSexJsonRequest("http://203.0.113.10/lfy-api/UpdateUserSex/", updateUserSexJson,"m");
					// Dismissing right after queuing means the result is reported only through the
					// toast and the sex label updated in the callback.
					sexdialog.dismiss();
					return false;
				}
			});

			mRlGirl.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mIvBoyUnchoose.setVisibility(View.VISIBLE);
					mIvBoyChoose.setVisibility(View.GONE);
					mIvGirlUnchoose.setVisibility(View.GONE);
					mIvGirlChoose.setVisibility(View.VISIBLE);

					// Mirror of the boy row, sending "f".
					UpdateUserSexJson updateUserSexJson = new UpdateUserSexJson(LfyApplication.getInstance().getToken(), "f",
							LfyApplication.getInstance().getUserName());
					UpdateUserSexJsonRequest("http://203.0.113.10/lfy-api/UpdateUserSex/", updateUserSexJson,"f");
					sexdialog.dismiss();
					return false;
				}
			});
			break;
		case R.id.rl_Signature:

			LayoutInflater signaturefactory = LayoutInflater.from(mContext);
			View signaturedialogview = signaturefactory.inflate(R.layout.dialog_feedback, null);
			final EditText signatureedit = (EditText) signaturedialogview.findViewById(R.id.tv_dialog_new_userpwd);
			// Signature input is capped at 20 characters. No emptiness check follows, so an empty
			// signature is sent and stored on success.
			signatureedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			if(HXPreferenceUtils.getInstance().getCurrentUserSignature()!=null)signatureedit.setText(HXPreferenceUtils.getInstance().getCurrentUserSignature());
			Builder signaturebuilder = new AlertDialog.Builder(mContext);
			// A null negative listener simply dismisses. The positive handler below does not call
			// closeDialog, so the dialog closes after every confirm.
			signaturebuilder.setTitle("更改个性签名").setView(signaturedialogview).setNegativeButton("取消", null);
			signaturebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.show();
					UpdateUserSignatureJson updateUserSignatureJson = new UpdateUserSignatureJson(LfyApplication.getInstance().getToken(),
							signatureedit.getText().toString(), LfyApplication.getInstance().getUserName());
					// The text is read twice, once for the body and once for the callback; both
					// reads see the same unchanged field.
					UpdateUserSignatureJsonRequest("http://203.0.113.10/lfy-api/UpdateUserSignature/", updateUserSignatureJson,signatureedit.getText().toString());
				}
			});
			signaturebuilder.show();
			break;
		case R.id.rl_logout:
			// 清空个人token账户名
			// 注销并退回登录界面
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout runs only after the confirmation dialog's positive button.
					logout();
				}
			}).setNegativeButton("取消", null).show();
			break;
		}
	}
	
    /**
     * Signs out through DemoHXSDKHelper, then clears the locally stored session and opens the
     * login screen. On failure it leaves local state untouched so the user stays signed in.
     */
    void logout(){
		// A local dialog shadows the shared pd field, so logout progress never interferes with a
		// pending profile request's dialog.
		final ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        
        DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
			
            @Override
            public void onSuccess() {
                // The SDK callback's thread is not guaranteed to be the main thread, and this code
                // dismisses a dialog, finishes the activity and starts another, so it is posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                    	// Token, username and stored user info are cleared before the login screen
                    	// starts, so that screen sees no saved session.
                    	LfyApplication.getInstance().writeTokenToSharedPreference(null);
                    	LfyApplication.getInstance().setUserName(null);
                    	HXPreferenceUtils.getInstance().removeCurrentUserInfo();
						pd.dismiss();
						// finish() only schedules this activity's end; the following startActivity
						// still runs and puts the login screen in its place.
						finish();
						startActivity(new Intent(mContext, LfyLoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    	// On error the session stays as it was; only the progress dialog is closed
                    	// and a failure toast is shown.
                    	pd.dismiss();
                        Toast.makeText(mContext, "退出登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
	}

	/**
	 * Shows the photo-source popup at the bottom of the window containing parent and dims the
	 * activity background while it is open.
	 */
	private void showPopupWindow(View parent) {
		// The view is inflated and wired through initPop only once, so button listeners are not
		// attached again on later taps.
		if (popWindow == null) {
			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new MyPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new OnDismiss() {
				@Override
				public void onDismiss() {
					// 弹窗关闭时恢复背景透明度
					CommonUtils.backgroundAlpha(MyInformationActivity.this, 1f);
				}
			});
			initPop(view);
		}
		// 弹窗显示时调暗背景
		CommonUtils.backgroundAlpha(MyInformationActivity.this, 0.6f);

		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable lets outside touches and the back key dismiss it
		// on older platform versions, alongside setOutsideTouchable(true).
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Offsets of 0,0 with Gravity.BOTTOM pin the popup to the bottom edge; MATCH_PARENT width
		// from the constructor makes it span the screen.
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wires the popup's three buttons. Camera and album both start an activity for a result, and
	 * the request code tells onActivityResult which path to follow.
	 */
	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The capture intent is given an output file, so the camera writes the full
				// picture there and returns no bitmap in the result. onActivityResult therefore
				// reads the file back instead of using the returned intent.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定拍照保存的文件
 				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ Constant.IMAGE_CACHE_PATH,"avatar.jpg")));

				Log.i(TAG,Environment.getExternalStorageDirectory()+ Constant.IMAGE_CACHE_PATH);
				// Unlike the album button, this one leaves the popup open; it is dismissed when
				// the crop result arrives as IMAGE_COMPLETE.
				startActivityForResult(intent, PHOTOTAKE);
			}
		});
		albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before launching the gallery, which also restores the
				// background alpha through OnDismiss.
				popWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Request codes tie each started activity to its branch in onActivityResult: 0 gallery pick, 1
	 * camera capture, 2 crop finished.
	 */
	public static final int PHOTOZOOM = 0; // 相册照片的返回
	public static final int PHOTOTAKE = 1; // 拍摄照片的返回
	public static final int IMAGE_COMPLETE = 2; // 裁剪图片的返回
	public static final int CROPREQCODE = 3;

	/**
	 * 相册、拍照及裁剪回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped entirely, so backing out of the camera, gallery
		// or cropper changes nothing and leaves any open popup as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 相册数据
			case PHOTOZOOM:
				// Gallery results carry the chosen image as a Uri in data, which is passed
				// straight to the cropper.
				startPhotoZoom(data.getData());
				break;
			// 拍照数据
			case PHOTOTAKE:
				// Rebuilds the path of the same avatar.jpg the capture intent was told to write,
				// because a camera given EXTRA_OUTPUT returns no image data.
				File temp = new File(Environment.getExternalStorageDirectory()+ Constant.IMAGE_CACHE_PATH+"/avatar.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			// 裁剪完成
			case IMAGE_COMPLETE:
				// The popup may still be open from the camera path, so it is closed once the crop
				// finishes.
				if (popWindow != null) {
					popWindow.dismiss();
				}
				// pd is shown only when the cropper returned extras; without them no upload starts
				// and there is nothing to dismiss later.
				if (data != null && data.getExtras() != null) {
					pd.show();
					setPicToView(data);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Reads the cropped bitmap that the cropper placed under "data" (requested with
		// return-data), re-encodes it as JPEG, Base64-encodes it, and uploads it to the avatar or
		// background endpoint according to UPDATEAVATAR.
		Bundle extras = picdata.getExtras();

		if (extras != null) {
			// 上传头像
			if (UPDATEAVATAR) { // true代表修改的是头像
				Bitmap photo = extras.getParcelable("data");
				// The drawable is passed to uploadAvatarRequest, but the success path there
				// reloads the avatar from the stored URL.
				Drawable drawable = new BitmapDrawable(photo);
				// 将Bitmap转化为Base64发送给服务端
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Avatars use JPEG quality 60. The cropper was asked for 150x150 output, which
				// keeps the payload small.
				photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				byte[] bytes = stream.toByteArray();
				// Base64.DEFAULT wraps lines every 76 characters, and the text is about 4/3 of the
				// byte size: 30,000 JPEG bytes give 40,000 characters plus line breaks.
				String picStr = Base64.encodeToString(bytes, Base64.DEFAULT);
				// The size is logged in whole kilobytes by integer division; for example 45,000
				// bytes logs as 43k.
				Log.d(TAG, "上传图片压缩大小：" + stream.toByteArray().length / 1024 + "k");

				// The Avatar bean carries the image, token and username, and is serialized to JSON
				// with Gson through toJson before queuing.
				Avatar avatar = new Avatar();
				avatar.setSrc_content(picStr);
				avatar.setToken(LfyApplication.getInstance().getToken());
				avatar.setUsername(LfyApplication.getInstance().getUserName());
				uploadAvatarRequest("http://203.0.113.10/lfy-api/UploadImage/", toJson(avatar), drawable);
			} else { // 上传个人背景
				Bitmap photo = extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(photo);
				// 将Bitmap转化为Base64发送给服务端
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Backgrounds use JPEG quality 100 and go through the form-post path rather than
				// the JSON request used for avatars.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] bytes = stream.toByteArray();
				String picStr = Base64.encodeToString(bytes, Base64.DEFAULT);
				Log.d(TAG, "上传图片压缩大小：" + stream.toByteArray().length / 1024 + "k");

				// The Base64 string is sent as a form field on a background thread; pd, shown in
				// onActivityResult, is dismissed there on the UI thread.
				uploadBackgroundRequest("http://203.0.113.10/lfy-api/doPostImage/", picStr);
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 上传头像
		if (UPDATEAVATAR) { // true代表修改的是头像
			// This crop action is not part of the public SDK and is handled only if an installed
			// app registers it; otherwise startActivityForResult throws ActivityNotFoundException.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// 宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪区域的图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			// 是否返回图片数据
			intent.putExtra("return-data", true);

			// With return-data true, the cropped bitmap comes back in the result extras under
			// "data" with request code IMAGE_COMPLETE, where setPicToView picks it up.
			startActivityForResult(intent, IMAGE_COMPLETE);
		} else {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// 宽高比例
			intent.putExtra("aspectX", 16);
			// Backgrounds use a 16:10 crop box scaled to 360x212 output, in the same return-data
			// form as avatars.
			intent.putExtra("aspectY", 10);
			// 裁剪区域的图片宽高
			intent.putExtra("outputX", 360);
			intent.putExtra("outputY", 212);
			// 是否返回图片数据
			intent.putExtra("return-data", true);
			// Both branches return under the same request code; setPicToView tells them apart
			// again through UPDATEAVATAR.
			startActivityForResult(intent, IMAGE_COMPLETE);
		}
	}

	/**
	 * 读取本地图片文件为Bitmap
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLocalBitmap(String url) {
		// try-with-resources closes the stream on both paths. An IOException, such as a missing
		// file, yields null, and decodeStream also returns null for data it cannot decode.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * java对象（Object）转成Json字符串(方便传输)
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		// Creates a fresh Gson each call; fields are serialized by their Java names unless the
		// bean's own annotations say otherwise.
		return new Gson().toJson(object);
	}

	/**
	 * 上传背景
	 * @param uploadBackgroundUrl
	 * @param picStr
	 */
	private void uploadBackgroundRequest(final String uploadBackgroundUrl, final String picStr) {
		// NetWorkUtil.httpPost is a blocking call, so it runs on a plain thread. Every UI change
		// it triggers is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Form fields sent: the Base64 image, the username and the token, read from
				// LfyApplication at send time.
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("picStr", picStr));
				params.add(new BasicNameValuePair("username", LfyApplication.getInstance().getUserName()));
				params.add(new BasicNameValuePair("token", LfyApplication.getInstance().getToken()));

				final String result = NetWorkUtil.httpPost(uploadBackgroundUrl, params);

				// A fixed error string returned by httpPost is treated as a server failure and
				// shown verbatim. Any other text is parsed as JSON.
				if (result.equals("服务器有误")) { // 表示服务器错误
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyInformationActivity.this, result, Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					});
				} else {
					JSONObject jsonObject = null;
					try {
						// Text that is not JSON leaves jsonObject null, and the code below then
						// reports a failure.
						jsonObject = getJSON(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					String data = null;
					// code starts at 1, so a null or unparseable response counts as a failure;
					// only an explicit code of 0 counts as success.
					int code = 1;
					if (jsonObject != null) {
						try {
							// Fields are read in order code, message, data, and the first missing
							// key stops the rest. A body holding only {"code":0} keeps code 0
							// while data stays null.
							code = jsonObject.getInt("code");
							String message = jsonObject.getString("message");
							data = jsonObject.getString("data");
							uploadMessage = message;
						} catch (JSONException e) {
						}
					}
					if (code == 0) {
						Log.i(TAG, "data:" + data);
						// The returned data is appended to the image base path, and the result is
						// saved before the UI update so UserUtils loads the new image.
						HXPreferenceUtils.getInstance().setCurrentUserBackground("http://203.0.113.10/lfy-api/images/" + data);
						
						// 设置背景
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread because it touches the image view and
								// dismisses pd.
								UserUtils.setCurrentUserBackground(MyInformationActivity.this, mIvBackground);
								Toast.makeText(MyInformationActivity.this, "上传成功!", Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The toast shows fixed text, not the server message saved in
								// uploadMessage.
								Toast.makeText(MyInformationActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});

					}
				}
			}
		}).start();

	}

	/**
	 * 上传头像Volley
	 * 
	 * @param uploadAvatarUrl
	 * @param mUploadAvatarJson
	 * @param drawable
	 */
	private void uploadAvatarRequest(final String uploadAvatarUrl, String mUploadAvatarJson, final Drawable drawable) {
		// Queues a JSON POST of the serialized avatar. On code 0 it stores the image URL built
		// from the returned data and repaints the avatar; either way it shows the server message
		// and dismisses pd.
		Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--上传JSon数据");
		// The anonymous TypeToken subclass captures BaseResult as a Type, which JsonListRequest
		// uses to parse the response.
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(this, Method.POST, uploadAvatarUrl, mUploadAvatarJson, null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						// data is cast to String, so this path expects the server to return the
						// stored image name as a JSON string.
						String data = (String) arg0.getData();
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							// The URL is saved to preferences before UserUtils repaints, because
							// UserUtils reads the avatar location from there.
							HXPreferenceUtils.getInstance().setCurrentUserAvatar("http://203.0.113.10/lfy-api/images/" + data);
							UserUtils.setCurrentUserAvatar(MyInformationActivity.this, mIvAvatar);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// For HTTP error responses the body is decoded with the charset from the
						// response headers, only to log it; network failures have no response and
						// skip this.
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// The error type is recognized by its class name in toString(): no
						// connection, then server error, then timeout, each with its own string
						// resource; anything else shows the generic failure text.
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
					}
				});
		// VolleyUtil queues the request. Volley delivers both listeners on the main thread, which
		// is why these callbacks touch views directly.
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * 更改密码Volley
	 * 
	 * @param updateUserPasswordUrl
	 * @param updateUserPasswordJson
	 * @param newpassword
	 */
	private void UpdateUserPasswordRequest(final String updateUserPasswordUrl, UpdateUserPasswordJson updateUserPasswordJson, final String newpassword) {
		// Same request pattern as the avatar upload; the body is whatever toString() of the
		// password request object produces.
		Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--上传JSon数据");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(this, Method.POST, updateUserPasswordUrl, updateUserPasswordJson.toString(), null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							// Only after the server returns code 0 is the plain new password saved
							// locally, so a rejected change leaves the stored password as it was.
							LfyApplication.getInstance().setPassword(newpassword);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						// pd is dismissed on both outcomes; the error listener below does the same
						// for transport failures.
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 更改签名Volley
	 * 
	 * @param updateUserSignatureUrl
	 * @param updateUserSignatureJson
	 * @param signature
	 */
	private void UpdateUserSignatureJsonRequest(final String updateUserSignatureUrl, UpdateUserSignatureJson updateUserSignatureJson, final String signature) {
		// Sends the signature change and, on code 0, stores the new text and shows it; the request
		// body comes from toString() of the request object.
		Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--上传的JSon数据：  GetTokenJson");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(this, Method.POST, updateUserSignatureUrl, updateUserSignatureJson.toString(), null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							// Preferences are updated before the label, so a later refresh() shows
							// the same value.
							HXPreferenceUtils.getInstance().setCurrentUserSignature(signature);
							mTvSignature.setText(signature);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}
	/**
	 * 更改性别Volley
	 * 
	 * @param updateUserSexUrl
	 * @param updateUserSexJson
	 * @param sex
	 */
	private void UpdateUserSexJsonRequest(final String updateUserSexUrl, UpdateUserSexJson updateUserSexJson, final String sex) {
		// Sends the sex change chosen in the sex dialog. The sex argument is "m" or "f", which
		// decides the label text on success.
		Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--上传的JSon数据：  GetTokenJson");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(this, Method.POST, updateUserSexUrl, updateUserSexJson.toString(), null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							// The stored value is the raw code, and refresh() maps it back to a
							// label the same way.
							HXPreferenceUtils.getInstance().setCurrentUserSex(sex);
							if (sex.equals("m"))
								mTvSex.setText("男");
							else if (sex.equals("f"))
								mTvSex.setText("女");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}

	
	/**
	 * Sends the nickname change. On code 0 it stores and shows the new name, then pushes it to the
	 * chat SDK.
	 */
	private void UpdateUserNicknameJsonRequest(final String updateUserNicknameUrl, UpdateUserNicknameJson updateUserNicknameJson, final String nickname) {
		Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--上传的JSon数据：  GetTokenJson");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(this, Method.POST, updateUserNicknameUrl, updateUserNicknameJson.toString(), null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<uploadAvatarRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							// Preferences must be written before the thread below starts, because
							// that thread reads the nickname back from preferences, not from the
							// nickname argument.
							HXPreferenceUtils.getInstance().setCurrentUserNick(nickname);
							mTvNickname.setText(nickname);
							
							// 将新昵称同步到环信服务器
					        new Thread(new Runnable() {                
					            @Override
					            public void run() {
					            	// updateCurrentUserNick is a network call, so it runs on its
					            	// own thread. Its result is not checked, and a chat-side
					            	// failure does not affect the toast shown here.
					            	EMChatManager.getInstance().updateCurrentUserNick(
					            			HXPreferenceUtils.getInstance().getCurrentUserNick());

					            }
					        }).start();
					        
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<uploadAvatarRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}
	/**
	 * Sends a mobile change. hasSendJson marks the request as pending from queuing until either
	 * callback runs, and mobile may be null when the user cleared the field.
	 */
	private void updateMobile(String updateMobileUrl, UpdateUserMobileJson updateUserMobileJson, final String mobile) {
		Log.i(TAG, "<updateMobile>--<onResponse>--上传的JSon数据：  GetUserJson");
		// The flag is set before the request is queued, so a dialog opened again before any
		// callback sees it as already in flight.
		hasSendJson = true;
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(mContext, Method.POST, updateMobileUrl, updateUserMobileJson.toString(), null, null, type, false,
				new Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<updateMobile>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if (code == 0) {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							// With a null mobile, setText(null) blanks the label and the stored
							// number becomes null, which refresh() then leaves at the layout
							// default.
							mTvMobile.setText(mobile);
							HXPreferenceUtils.getInstance().setCurrentUserMobile(mobile);

						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						// The flag is cleared in both listeners, so a failed or rejected request
						// never blocks later attempts.
						hasSendJson = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
						String json = null;
						if (response != null) {
							try {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<updateMobile>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<updateMobile>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<updateMobile>--<onErrorResponse> -- response.headers = " + response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
						Log.i(TAG, "<updateMobile>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<updateMobile>--<onErrorResponse>--服务器请求失败： response = " + response);
						pd.dismiss();
						hasSendJson = false;
					}
				});
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * 将String转化为JSONObject
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJSON(String json) throws JSONException {

		// Throws JSONException for text that is not a JSON object; the background-upload caller
		// catches it and treats the response as a failure.
		return new JSONObject(json);

	}
	// 通过反射设置对话框的mShowing，close为false时点击按钮后对话框保持显示
	void closeDialog(DialogInterface dialog,boolean close){
	    try {
	        // The field is looked up on the dialog's superclass, so for an AlertDialog it is the
	        // mShowing flag declared by Dialog. Any lookup or access failure is caught and
	        // printed, and the dialog then keeps its default close-on-click behaviour.
	        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	        field.setAccessible(true);
	        // AlertDialog dismisses itself after a button handler returns, and that dismiss does
	        // nothing while this flag reads false, so passing false keeps the dialog on screen.
	        // Passing true restores the flag so the automatic dismiss closes it again.
	        field.set(dialog, close);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
}
