/*
 * Shows and edits app settings: the cache size with a confirmed clean action, four
 * chat-notification switches (notification, sound, vibrate, speaker), an autoplay switch, a
 * two-way sex choice and a three-way speed choice. onCreate inflates the layout, then initView
 * reads the saved values from the application singleton and the chat SDK model, and setListener
 * wires the rows to onClick. Each on/off switch keeps its state only in which of its paired
 * open/close images is visible. onClick flips that pair and writes the new value to the SDK chat
 * options and model, or to the application singleton, so the next initView shows it.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.synolix.lfy.DemoHXSDKModel;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.constants.Constant;
import com.synolix.lfy.utils.DataCleanManager;

public class LfySettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvBack;
	private Context mContext;
	private RelativeLayout mRlCleanCache;
	private TextView mTvCacheSize;
	/**
	 * Shown in the cache label when computing the cache size throws in initView.
	 */
	private String datasize="0M";
	/**
	 * Non-cancelable dialog shown only while the confirmed cache clean runs.
	 */
	private ProgressDialog pd;
	private RelativeLayout mRlSwitchNotification;
	private RelativeLayout mRlSwitchSound;
	private RelativeLayout mRlSwitchVibrate;
	private RelativeLayout mRlSwitchSpeaker;
	private ImageView mIvSwitchOpenNotification;
	private ImageView mIvSwitchCloseNotification;
	private ImageView mIvSwitchOpenSound;
	private ImageView mIvSwitchCloseSound;
	private ImageView mIvSwitchOpenVibrate;
	private ImageView mIvSwitchCloseVibrate;
	private ImageView mIvSwitchOpenSpeaker;
	private ImageView mIvSwitchCloseSpeaker;
	private TextView mTvLineOne;
	private TextView mTvLineTwo;
	/**
	 * Fetched once in initView; every notification switch mutates this same object and hands it
	 * back through setChatOptions.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Source of the four notification flags read in initView; onClick writes through HXSDKHelper's
	 * model instead of this field.
	 */
	DemoHXSDKModel model;
	private ImageView mIvSwitchOpenAutoplay;
	private ImageView mIvSwitchCloseAutoplay;
	private RelativeLayout mRlSwitchAutoplay;
	
	private LinearLayout mLlSettingGirlChoose;
	private LinearLayout mLlSettingBoyChoose;
	
	/**
	 * Each side has a chosen and an unchosen image; initView and onClick keep exactly one of each
	 * pair visible, and the girl and boy sides opposite.
	 */
	private LinearLayout mLlSettingGirlChooseIv;
	private LinearLayout mLlSettingGirlUnChooseIv;
	private LinearLayout mLlSettingBoyChooseIv;
	private LinearLayout mLlSettingBoyUnChooseIv;
	
	private RadioGroup mRadioGroupLfySettingSpeed;
	private RadioButton mRbtnLfySettingSpeedFast;
	private RadioButton mRbtnLfySettingSpeedMedium;
	private RadioButton mRbtnLfySettingSpeedSlow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_lfy_setting);
		initView();
		setListener();
	}

	/**
	 * Binds every view and restores its saved state; it must run before setListener, which uses
	 * the views found here.
	 */
	private void initView() {
		// A failure while measuring the cache is swallowed, and the label keeps the "0M" default.
		try {
			datasize = DataCleanManager.getFormatSize(DataCleanManager.getCacheSize(mContext));// 获取缓存大小

		} catch (Exception e) {
		}
		pd = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("正在清理缓存...");
		mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		mTvCacheSize.setText(datasize);
		mRlCleanCache = (RelativeLayout) findViewById(R.id.rl_clean_cache);
		
		mRlSwitchNotification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		mRlSwitchSound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
		mRlSwitchVibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
		mRlSwitchSpeaker = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
		
		mIvSwitchOpenNotification = (ImageView) findViewById(R.id.iv_switch_open_notification);
		mIvSwitchCloseNotification = (ImageView) findViewById(R.id.iv_switch_close_notification);
		mIvSwitchOpenSound = (ImageView) findViewById(R.id.iv_switch_open_sound);
		mIvSwitchCloseSound = (ImageView) findViewById(R.id.iv_switch_close_sound);
		mIvSwitchOpenVibrate = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
		mIvSwitchCloseVibrate = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
		mIvSwitchOpenSpeaker = (ImageView) findViewById(R.id.iv_switch_open_speaker);
		mIvSwitchCloseSpeaker = (ImageView) findViewById(R.id.iv_switch_close_speaker);
		
		mTvLineOne = (TextView) findViewById(R.id.textview1);
		mTvLineTwo = (TextView) findViewById(R.id.textview2);
		
		
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		
		mLlSettingGirlChoose = (LinearLayout) findViewById(R.id.ll_setting_girl_choose);
		mLlSettingBoyChoose = (LinearLayout) findViewById(R.id.ll_setting_boy_choose);
		
		mLlSettingGirlChooseIv = (LinearLayout) findViewById(R.id.ll_setting_girl_choose_iv);
		mLlSettingGirlUnChooseIv = (LinearLayout) findViewById(R.id.ll_setting_girl_unchoose_iv);
		mLlSettingBoyChooseIv = (LinearLayout) findViewById(R.id.ll_setting_boy_choose_iv);
		mLlSettingBoyUnChooseIv = (LinearLayout) findViewById(R.id.ll_setting_boy_unchoose_iv);
		
		mRadioGroupLfySettingSpeed = (RadioGroup) findViewById(R.id.rg_lfy_setting_speed);
		mRbtnLfySettingSpeedFast = (RadioButton) findViewById(R.id.rbtn_lfy_setting_speed_fast);
		mRbtnLfySettingSpeedMedium = (RadioButton) findViewById(R.id.rbtn_lfy_setting_speed_medium);
		mRbtnLfySettingSpeedSlow = (RadioButton) findViewById(R.id.rbtn_lfy_setting_speed_slow);
		
		mRlSwitchAutoplay = (RelativeLayout) findViewById(R.id.rl_switch_autoplay);
		mIvSwitchOpenAutoplay = (ImageView) findViewById(R.id.iv_switch_open_autoplay);
		mIvSwitchCloseAutoplay = (ImageView) findViewById(R.id.iv_switch_close_autoplay);
		
		// Maps the checked button to a playback speed: fast gives 1.3f, slow gives 0.7f, and any
		// other id, medium included, gives 1.0f. This listener is registered before the saved
		// speed is restored below, so restoring it fires the listener too. For example, a saved
		// 1.3f checks fast and writes 1.3f back, while a saved 1.2f checks medium and overwrites
		// it with 1.0f.
		mRadioGroupLfySettingSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (mRbtnLfySettingSpeedFast.getId()==checkedId) {
					LfyApplication.getInstance().setSettingSpeedChoose(1.3f);
				}else if (mRbtnLfySettingSpeedSlow.getId() == checkedId){
					LfyApplication.getInstance().setSettingSpeedChoose(0.7f);
				}else{
					LfyApplication.getInstance().setSettingSpeedChoose(1.0f);
				}
				
			}
		});
		
		
		
		
		
		// Shared options object that later switch clicks modify and re-apply.
		chatOptions = EMChatManager.getInstance().getChatOptions();

		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		
		// Only the exact value "m" selects the boy side; any other string, empty included, shows
		// the girl side as chosen.
		if (LfyApplication.getInstance().getSettingSexChoose().equals("m")) {
			mLlSettingGirlChooseIv.setVisibility(View.GONE);
			mLlSettingGirlUnChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyUnChooseIv.setVisibility(View.GONE);
		}else{
			mLlSettingGirlUnChooseIv.setVisibility(View.GONE);
			mLlSettingGirlChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyChooseIv.setVisibility(View.GONE);
			mLlSettingBoyUnChooseIv.setVisibility(View.VISIBLE);
		}
		
		// Exact float comparison works because the listener stores these same literals; any other
		// stored value checks medium.
		if (LfyApplication.getInstance().getSettingSpeedChoose() == 1.3f) {
			mRbtnLfySettingSpeedFast.setChecked(true);
		}else if (LfyApplication.getInstance().getSettingSpeedChoose() == 0.7f){
			mRbtnLfySettingSpeedSlow.setChecked(true);
		}else{
			mRbtnLfySettingSpeedMedium.setChecked(true);
		}
		
		if (LfyApplication.getInstance().getSettingAutoPlayer()) {
			mIvSwitchOpenAutoplay.setVisibility(View.VISIBLE);
			mIvSwitchCloseAutoplay.setVisibility(View.GONE);
		}else{
			mIvSwitchCloseAutoplay.setVisibility(View.VISIBLE);
			mIvSwitchOpenAutoplay.setVisibility(View.GONE);
		}
		
		
		// With notifications off, the sound and vibrate rows and the two divider texts are hidden,
		// but the speaker row stays visible.
		if (model.getSettingMsgNotification()) {
			mIvSwitchOpenNotification.setVisibility(View.VISIBLE);
			mIvSwitchCloseNotification.setVisibility(View.GONE);
			
			mTvLineTwo.setVisibility(View.VISIBLE);
			mTvLineOne.setVisibility(View.VISIBLE);
            
			mRlSwitchSound.setVisibility(View.VISIBLE);
			mRlSwitchVibrate.setVisibility(View.VISIBLE);
			
		}else{
			mIvSwitchOpenNotification.setVisibility(View.GONE);
			mIvSwitchCloseNotification.setVisibility(View.VISIBLE);
			
			mRlSwitchSound.setVisibility(View.GONE);
			mRlSwitchVibrate.setVisibility(View.GONE);
			mTvLineTwo.setVisibility(View.GONE);
			mTvLineOne.setVisibility(View.GONE);
		}
		
		if (model.getSettingMsgSound()) {
			mIvSwitchOpenSound.setVisibility(View.VISIBLE);
			mIvSwitchCloseSound.setVisibility(View.GONE);
		}else{
			mIvSwitchOpenSound.setVisibility(View.GONE);
			mIvSwitchCloseSound.setVisibility(View.VISIBLE);
		}
		
		if (model.getSettingMsgVibrate()) {
			mIvSwitchOpenVibrate.setVisibility(View.VISIBLE);
			mIvSwitchCloseVibrate.setVisibility(View.GONE);
		}else{
			mIvSwitchOpenVibrate.setVisibility(View.GONE);
			mIvSwitchCloseVibrate.setVisibility(View.VISIBLE);
		}

		if (model.getSettingMsgSpeaker()) {
			mIvSwitchOpenSpeaker.setVisibility(View.VISIBLE);
			mIvSwitchCloseSpeaker.setVisibility(View.GONE);
		} else {
			mIvSwitchOpenSpeaker.setVisibility(View.GONE);
			mIvSwitchCloseSpeaker.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * The speed radio group is not wired here; its listener is attached in initView.
	 */
	private void setListener() {
		mRlSwitchNotification.setOnClickListener(this);
		mRlSwitchSound.setOnClickListener(this);
		mRlSwitchVibrate.setOnClickListener(this);
		mRlSwitchSpeaker.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mLlSettingGirlChoose.setOnClickListener(this);
		mLlSettingBoyChoose.setOnClickListener(this);
		mRlSwitchAutoplay.setOnClickListener(this);
		mRlCleanCache.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every switch case decides its direction from the visibility of its two images, so the
		// images must already match the saved state set by initView.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_switch_notification:
			// True when the switch currently shows off, so this branch turns it on. The single |
			// evaluates both visibility checks.
			if (mIvSwitchOpenNotification.getVisibility() == View.GONE|mIvSwitchCloseNotification.getVisibility() == View.VISIBLE) {
				mRlSwitchSound.setVisibility(View.VISIBLE);
				mRlSwitchVibrate.setVisibility(View.VISIBLE);
				
				mIvSwitchOpenNotification.setVisibility(View.VISIBLE);
				mIvSwitchCloseNotification.setVisibility(View.GONE);
				mTvLineTwo.setVisibility(View.VISIBLE);
				mTvLineOne.setVisibility(View.VISIBLE);

				// Enables notifications in the chat SDK and persists the flag in the model, so the
				// next initView restores it.
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
			} else {
				mRlSwitchSound.setVisibility(View.GONE);
				mRlSwitchVibrate.setVisibility(View.GONE);
				mTvLineTwo.setVisibility(View.GONE);
				mTvLineOne.setVisibility(View.GONE);
				
				mIvSwitchOpenNotification.setVisibility(View.GONE);
				mIvSwitchCloseNotification.setVisibility(View.VISIBLE);

				chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(false);
			}
			break;
		case R.id.rl_switch_sound:
			if (mIvSwitchOpenSound.getVisibility() == View.GONE|mIvSwitchCloseSound.getVisibility() == View.VISIBLE) {
				mIvSwitchOpenSound.setVisibility(View.VISIBLE);
				mIvSwitchCloseSound.setVisibility(View.GONE);

				// The same pattern as notifications: update the shared options, re-apply them to
				// the chat manager, then persist the flag in the model.
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
			} else {
				mIvSwitchOpenSound.setVisibility(View.GONE);
				mIvSwitchCloseSound.setVisibility(View.VISIBLE);

				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
			}
			break;
		case R.id.rl_switch_vibrate:
			if (mIvSwitchOpenVibrate.getVisibility() == View.GONE|mIvSwitchCloseNotification.getVisibility() == View.VISIBLE) {
				mIvSwitchOpenVibrate.setVisibility(View.VISIBLE);
				mIvSwitchCloseVibrate.setVisibility(View.GONE);

				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
			} else {
				mIvSwitchOpenVibrate.setVisibility(View.GONE);
				mIvSwitchCloseVibrate.setVisibility(View.VISIBLE);

				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
			}
			break;
		case R.id.rl_switch_speaker:
			if (mIvSwitchOpenSpeaker.getVisibility() == View.GONE|mIvSwitchCloseSpeaker.getVisibility() == View.VISIBLE) {
				mIvSwitchOpenSpeaker.setVisibility(View.VISIBLE);
				mIvSwitchCloseSpeaker.setVisibility(View.GONE);

				// Toggles the speaker flag in the SDK options and model; this row is not hidden by
				// the notification switch.
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(true);
			} else {
				mIvSwitchOpenSpeaker.setVisibility(View.GONE);
				mIvSwitchCloseSpeaker.setVisibility(View.VISIBLE);

				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(false);
			}
			break;
		// Autoplay is stored only in the application singleton; no SDK option is involved.
		case R.id.rl_switch_autoplay:
			if (mIvSwitchOpenAutoplay.getVisibility() == View.GONE|mIvSwitchCloseAutoplay.getVisibility() == View.VISIBLE) {
				mIvSwitchOpenAutoplay.setVisibility(View.VISIBLE);
				mIvSwitchCloseAutoplay.setVisibility(View.GONE);

				LfyApplication.getInstance().setSettingAutoPlayer(true);
			} else {
				mIvSwitchOpenAutoplay.setVisibility(View.GONE);
				mIvSwitchCloseAutoplay.setVisibility(View.VISIBLE);

				LfyApplication.getInstance().setSettingAutoPlayer(false);
			}
			break;
		// Marks the girl side chosen and stores "f". The boy case below mirrors this and stores
		// "m", the value initView tests for.
		case R.id.ll_setting_girl_choose:
			mLlSettingGirlUnChooseIv.setVisibility(View.GONE);
			mLlSettingGirlChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyChooseIv.setVisibility(View.GONE);
			mLlSettingBoyUnChooseIv.setVisibility(View.VISIBLE);
			
			LfyApplication.getInstance().setSettingSexChoose("f");
			break;
		case R.id.ll_setting_boy_choose:
			mLlSettingGirlChooseIv.setVisibility(View.GONE);
			mLlSettingGirlUnChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyChooseIv.setVisibility(View.VISIBLE);
			mLlSettingBoyUnChooseIv.setVisibility(View.GONE);
			
			LfyApplication.getInstance().setSettingSexChoose("m");
			break;
		case R.id.rl_clean_cache:
			// An exact "0.0Byte" label, the text set after a failed recompute, skips the dialog
			// and only shows a toast. The initial "0M" fallback does not match, so cleaning is
			// still offered after a failed initial read.
			if (!mTvCacheSize.getText().toString().equals("0.0Byte")) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确认删除所有数据？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// All three clean steps run synchronously in this click callback,
								// between showing and dismissing the progress dialog.
								pd.show();
								DataCleanManager.cleanApplicationData(mContext, null);
								// Deletes the image cache folder under external storage, built by
								// appending the constant path to the storage root.
								DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory()
										+ Constant.IMAGE_CACHE_PATH, true);
								DataCleanManager.cleanInternalCache(mContext);

								// Re-measures the cache after cleaning. If this fails, the label
								// becomes "0.0Byte", which makes later clicks report that nothing
								// needs cleaning.
								try {
									mTvCacheSize.setText(DataCleanManager.getFormatSize(
											DataCleanManager.getCacheSize(mContext)));
								} catch (Exception e) {
									mTvCacheSize.setText("0.0Byte");
								}
								pd.dismiss();
								Toast.makeText(mContext, "清理完毕!", Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton("取消", null).show();
			}else {
				Toast.makeText(mContext, "无需清理!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
