/*
 * Runs the simultaneous interpretation screen. The speak button starts VoiceDialogActivity with
 * the chosen direction. Its recognised text comes back to onActivityResult, and TranslateTask
 * sends it to the translation server, retrying once on failure. Each result becomes an
 * InterpretRecordDB row for the current user and a map in mList, which the history adapter draws.
 * On each resume mList is reloaded from the database, and the row actions (collect, delete, copy,
 * forward, play) update mList and the database together by row position.
 */
package com.synolix.lfy.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.CollectionJson;
import com.synolix.lfy.action.DeleteCollectionJson;
import com.synolix.lfy.activity.ForwardMessageActivity;
import com.synolix.lfy.activity.FullScrenActivity;
import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.activity.VoiceDialogActivity;
import com.synolix.lfy.adapter.MiniPopupWindowAdapter;
import com.synolix.lfy.adapter.TranslateHistoryAdapter;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.db.bean.InterpretRecordDB;
import com.synolix.lfy.dialog.LanguageChangePopupwindow;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.TTSPlayer;

import org.dralero.asrcloud.DKTranslate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同声传译：选好语言对，说一句话，译文存入本地记录并列出
 */
public class InterpretFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code that ties the speak screen's result to onActivityResult.
	 */
	private static final int TranslateReturn = 1111;
	private Context mContext;
	private ListView mLvInterpret;
	private TextView mTvChangeLanguageFirst, mTvChangeLanguageSecond;
	private TranslateHistoryAdapter mAdapter;
	/**
	 * Shared with the adapter, so indexes match row positions. Each map holds id, text,
	 * translation, filename, collected and serverId.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private LanguageChangePopupwindow mPopupWindow;
	private MiniPopupWindowAdapter mPwAdapter;
	private ProgressDialog mPd;
	/**
	 * Set by setLanguage; passed both to the speak screen and to TranslateTask.
	 */
	private String transferType; // chen 中英, ench 英中
	private RuntimeExceptionDao<InterpretRecordDB, Integer> mDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_conversation_interpret, container, false);
		mLvInterpret = (ListView) view.findViewById(R.id.lv_interpret);
		mTvChangeLanguageFirst = (TextView) view.findViewById(R.id.tv_change_language_first);
		mTvChangeLanguageSecond = (TextView) view.findViewById(R.id.tv_change_language_second);
		view.findViewById(R.id.ll_change_language_mini).setOnClickListener(this);
		view.findViewById(R.id.iv_speak).setOnClickListener(this);

		mPd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		mPd.setCanceledOnTouchOutside(false);
		mPd.setMessage("正在翻译，请稍候...");

		mDao = LfyApplication.getHelper(mContext).getInterpretRecordDao();
		mAdapter = new TranslateHistoryAdapter(mContext, mList);
		mLvInterpret.setAdapter(mAdapter);
		mAdapter.setAdapterListener(new HistoryListener());
		// initBox calls setLanguage, so transferType is set before the first tap on the speak
		// button.
		initBox();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录状态或收藏（如在收藏页删除）可能已变，重新读取当前用户的记录
		mList.clear();
		try {
			// Ascending id puts the oldest record on top, which matches appending new results at
			// the bottom.
			for (InterpretRecordDB record : mDao.queryBuilder().orderBy("id", true).where()
					.eq("username", username()).query()) {
				mList.add(toItem(record));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 未登录时记录都记在 "robot" 名下，与 OneMobileActivity 相同 */
	private String username() {
		return DemoHXSDKHelper.getInstance().isLogined() ? LfyApplication.getInstance().getUserName() : "robot";
	}

	private HashMap<String, Object> toItem(InterpretRecordDB record) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		// The database id is what update and onDeleteClick use to find the row again.
		item.put("id", record.getId());
		item.put("text", record.getText());
		item.put("translation", record.getTranslation());
		item.put("filename", record.getFilename());
		item.put("collected", record.getIscollected());
		item.put("serverId", record.getServerId());
		return item;
	}

	/** 把列表第 position 行写回数据库（收藏状态改变后） */
	private void update(int position, String collected, int serverId) {
		HashMap<String, Object> item = mList.get(position);
		item.put("collected", collected);
		item.put("serverId", serverId);
		// The record may already be gone from the database; the list row is still changed and
		// redrawn.
		InterpretRecordDB record = mDao.queryForId((Integer) item.get("id"));
		if (record != null) {
			record.setIscollected(collected);
			record.setServerId(serverId);
			mDao.update(record);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initBox() {
		View windowView = LayoutInflater.from(mContext).inflate(R.layout.custom_popup_window, null);
		ListView selectList = (ListView) windowView.findViewById(R.id.lv_window_select);
		mPopupWindow = new LanguageChangePopupwindow(windowView,
				getResources().getDimensionPixelSize(R.dimen.pupup_window_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, new LanguageChangePopupwindow.OnDismiss() {
					@Override
					public void onDismiss() {
						// Undoes the 0.6 dimming applied when the popup opens.
						CommonUtils.backgroundAlpha(getActivity(), 1.0f);
					}
				});
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		String[][] pairs = { { "中文", "英文" }, { "英文", "中文" } };
		for (String[] pair : pairs) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("one", pair[0]);
			map.put("two", pair[1]);
			listItem.add(map);
		}
		// Restores the saved direction, so the popup highlight and the labels match the last
		// choice.
		int position = LfyApplication.getInstance().getInterPreferencesposition();
		mPwAdapter = new MiniPopupWindowAdapter(mContext, listItem, position);
		selectList.setAdapter(mPwAdapter);
		setLanguage(position);
		selectList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is saved first, then only the tapped item is marked as selected.
				LfyApplication.getInstance().writeInterPreferencesPreference(position);
				for (int i = 0; i < mPwAdapter.getCount(); i++) {
					mPwAdapter.getItem(i).put("isSelect", i == position);
				}
				mPwAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
				setLanguage(position);
			}
		});
	}

	/** 0 为中译英，1 为英译中 */
	private void setLanguage(int position) {
		// Position 0 gives "chen" (Chinese to English); any other position gives "ench".
		transferType = position == 0 ? "chen" : "ench";
		mTvChangeLanguageFirst.setText(mPwAdapter.getItem(position).get("itemTitle").toString());
		mTvChangeLanguageSecond.setText(mPwAdapter.getItem(position).get("itemTitleTwo").toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_language_mini:
			// Focusable and outside-touchable with a background drawable, so a tap outside closes
			// the popup and its OnDismiss undoes the dimming.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			CommonUtils.backgroundAlpha(getActivity(), 0.6f);
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.iv_speak:
			// Ignores rapid repeat taps, so only one speak screen opens. Without a network it
			// shows a toast instead.
			if (!CommonUtils.isFastDoubleClick()) {
				if (CommonUtils.isNetWorkConnected(mContext)) {
					startActivityForResult(new Intent(mContext, VoiceDialogActivity.class)
							.putExtra("transferType", transferType), TranslateReturn);
				} else {
					Toast.makeText(mContext, getString(R.string.connect_failuer_toast), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TranslateReturn || resultCode != Activity.RESULT_OK) {
			return;
		}
		// The speak screen reports failures as fixed marker strings in "result", checked here
		// before any translation starts.
		String res = data.getStringExtra("result");
		if (res == null || res.equals("") || res.equals("ZTSpeechRecognizer.ZR_ERROR")) {
			Toast.makeText(mContext, "网络识别出错", Toast.LENGTH_SHORT).show();
		} else if (res.equals("ZTSpeechRecognizer.No_RESULT")) {
			Toast.makeText(mContext, "我没有听清，请你再说一遍！", Toast.LENGTH_SHORT).show();
		} else if (!res.equals("ZTSpeechRecognizer.ZR_STOP_NULL")) {
			mPd.show();
			// The direction is passed in now, so changing the language during the request does not
			// affect this translation.
			new TranslateTask(transferType, data.getStringExtra("fileName")).execute(res);
		}
	}

	/** 翻译一句，与 OneMobileActivity 相同：失败重试一次，仍失败则提示，不存也不读 */
	private class TranslateTask extends AsyncTask<String, Integer, String> {
		private final String language;
		private final String fileName;
		/**
		 * Kept from the background step so onPostExecute can store the source text with its
		 * translation.
		 */
		private String text;

		TranslateTask(String language, String fileName) {
			this.language = language;
			this.fileName = fileName;
		}

		@Override
		protected String doInBackground(String... params) {
			text = params[0];
			// At most two attempts: the first success returns at once; if both throw, the result
			// is null.
			for (int i = 0; i < 2; i++) {
				try {
					DKTranslate translate = new DKTranslate();
					translate.setLanguage(language);
					translate.setServerAddr("203.0.113.10:8080");
					// The response bytes are decoded with the platform default charset.
					return new String(translate.postTextData(text));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure nothing is stored and nothing is spoken.
			if (result == null) {
				mPd.dismiss();
				Toast.makeText(mContext, "翻译失败,请检查网络!", Toast.LENGTH_LONG).show();
				return;
			}
			InterpretRecordDB record = new InterpretRecordDB();
			record.setUsername(username());
			record.setText(text);
			record.setTranslation(result);
			record.setFilename(fileName);
			record.setIscollected("N");
			record.setServerId(-1);
			// create fills in the generated id, so toItem must run after it for later updates and
			// deletes to find the row.
			mDao.create(record);
			mList.add(toItem(record));
			mAdapter.notifyDataSetChanged();
			// Scrolls to the new last row.
			mLvInterpret.setSelection(mList.size() - 1);
			mPd.dismiss();
			// Speaks the translation only when the auto-play setting is on.
			if (LfyApplication.getInstance().getSettingAutoPlayer()) {
				TTSPlayer.getInstance().TTSPlay(result);
			}
		}
	}

	/** 未登录时提示并转到登录 */
	private boolean checkLogin() {
		// Returns whether the user is logged in; when not, it also opens the login screen, and
		// callers simply stop.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			return true;
		}
		Toast.makeText(mContext, "您未登录，请登录...", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(mContext, LfyLoginActivity.class).putExtra("from", "collection"));
		return false;
	}

	/** 收藏与取消收藏的请求：成功后以 collected、serverId 更新该行 */
	private void collectRequest(String url, String json, final int position, final boolean collect) {
		JsonListRequest<BaseResult<String>> request = new JsonListRequest<BaseResult<String>>(mContext,
				Method.POST, url, json, null, null, new TypeToken<BaseResult<String>>() {
				}.getType(), false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						// Code 0 means success. Collecting stores the returned data as serverId;
						// uncollecting resets it to -1.
						if (result.getCode() == 0) {
							update(position, collect ? "Y" : "N", collect ? Integer.parseInt(result.getData()) : -1);
						}
						// The server's message is shown whether or not the request succeeded.
						Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private class HistoryListener implements TranslateHistoryAdapter.TranslateHistoryAdapterListener {

		@Override
		public void onPlayerTextClick(int position) {
			// 录音由 VoiceDialogActivity 存在应用数据目录下该用户的目录中
			TTSPlayer.getInstance().TTSPlayOpu(mContext.getApplicationInfo().dataDir
					+ VoiceDialogActivity.Basic_PATH_data + LfyApplication.getInstance().getUserName() + "/"
					+ mAdapter.getItem(position).get("filename"));
		}

		@Override
		public void onPlayerTranslationClick(int position) {
			if (CommonUtils.isNetWorkConnected(mContext)) {
				String synText = mAdapter.getItem(position).get("translation").toString();
				// Empty translations are not sent to speech.
				if (synText.length() > 0) {
					TTSPlayer.getInstance().TTSPlay(synText);
				}
			} else {
				Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCopyClick(int position) {
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the source text and the translation, separated by a newline.
			cmb.setText(mAdapter.getItem(position).get("text").toString() + "\n"
					+ mAdapter.getItem(position).get("translation").toString());
			Toast.makeText(mContext, "已复制", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onTranspondClick(int position) {
			if (checkLogin()) {
				startActivity(new Intent(mContext, ForwardMessageActivity.class)
						.putExtra("forward_msg_content", mAdapter.getItem(position).get("text").toString())
						.putExtra("translate", mAdapter.getItem(position).get("translation").toString()));
			}
		}

		@Override
		public void onCollectClick(int position) {
			// Acts as a toggle: a row already marked "Y" goes to uncollect instead.
			if ("Y".equals(mAdapter.getItem(position).get("collected"))) {
				onNotCollectClick(position);
			} else if (checkLogin()) {
				HashMap<String, Object> item = mAdapter.getItem(position);
				collectRequest("http://203.0.113.10/lfy-api/Collect/", new CollectionJson(
						LfyApplication.getInstance().getToken(), item.get("text").toString(),
						item.get("translation").toString(), LfyApplication.getInstance().getUserName())
						.toString(), position, true);
			}
		}

		@Override
		public void onNotCollectClick(int position) {
			if (checkLogin()) {
				// Sends the serverId saved when the row was collected.
				collectRequest("http://203.0.113.10/lfy-api/DeleteCollect/", new DeleteCollectionJson(
						LfyApplication.getInstance().getToken(), mAdapter.getItem(position).get("serverId")
								.toString()).toString(), position, false);
			}
		}

		@Override
		public void onDeleteClick(int position) {
			// The list entry is removed first and its id then deletes the database row, so both
			// stay aligned.
			mDao.deleteById((Integer) mList.remove(position).get("id"));
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onOtherClick(int position) {
			onItemLongClick(position);
		}

		@Override
		public void onFullScreenClick(int position) {
			startActivity(new Intent(mContext, FullScrenActivity.class).putExtra("translate",
					mAdapter.getItem(position).get("translation").toString()));
		}

		@Override
		public void onItemLongClick(int position) {
			// 显示或收起该行的收藏、复制、转发、删除、全屏
			mAdapter.changeImageVisible(position);
			mAdapter.notifyDataSetChanged();
			// On the last row it scrolls so the expanded actions are visible.
			if (position == mAdapter.getCount() - 1) {
				mLvInterpret.setSelection(position);
			}
		}

		@Override
		public void onItemClick(int position) {
			// 点击整行不做事：长按松手时也会触发点击，避免刚展开又收起
		}
	}
}
