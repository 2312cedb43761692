/*
 * Runs a one-phone, two-way Chinese–English speech translation chat that keeps each exchange in a
 * local ORMLite table keyed by user name, which is the logged-in name or "robot". Tapping a speak
 * button sets the language pair and side, then opens VoiceDialogActivity for a result.
 * onActivityResult passes the recognised text to TranslateTask, which translates it on a
 * background thread. onPostExecute then either inserts a new row through setDataToOneMobileDB or
 * rewrites an edited row through updateDataToOneMobileDB. Each path updates mList, the map list
 * backing the chat adapter, and dismisses the progress dialog shown before the task started. The
 * adapter's submit callback and the task share isEdit, editId and mSubmitPosition, so an edit must
 * be submitted before its task returns.
 */
package com.synolix.lfy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.adapter.OneMobileChatAdapter;
import com.synolix.lfy.adapter.OneMobileChatAdapter.OneMobileChatAdapterListener;
import com.synolix.lfy.adapter.PopupWindowAdapter;
import com.synolix.lfy.db.bean.OneMobileDB;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.GuideViewUtil;
import com.synolix.lfy.utils.TTSPlayer;
import com.synolix.lfy.view.MyPopupWindow;
import com.synolix.lfy.view.MyPopupWindow.OnDismiss;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dralero.asrcloud.DKTranslate;

/**
 * The class listens for clicks on the header and speak controls itself, and onClick dispatches
 * them by view id; InflateParams is suppressed for the popup layout inflated with a null root in
 * initBox.
 */
@SuppressLint("InflateParams")
public class OneMobileActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "OneMobileActivity";
	private Context mContext;
	private ListView mLvOneMobileChat, mSelectList;
	private OneMobileChatAdapter mOneMobileChatAdapter;
	private ImageView mIvBack, mIvDelete, mIvSpeakOne, mIvSpeakTwo;
	private TextView mTvChangeLanguageFirst, mTvChangeLanguageSecond;
	private LinearLayout mLlChangeLanguage, mLlChangeLanguageMini;
	/**
	 * Scratch result of the most recent query; each database method overwrites it before reading
	 * it.
	 */
	private List<OneMobileDB> mOneMobileDBList;
	/**
	 * Request code for VoiceDialogActivity, matched again in onActivityResult.
	 */
	private static final int TranslateReturn = 1111;
	private String direction; // left 中文 right 英文
	private String transferType; // chen 中英, ench 英中
	private GuideViewUtil mGuideViewUtil;
	private ProgressDialog mPd;

	private MyPopupWindow mPopupWindow;
	private PopupWindowAdapter mPwAdapter;
	private View mWindowView;
	/**
	 * Each row map holds "text", "translation", "from" (the stored direction) and "id"; the
	 * adapter reads this same list, so every change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index of the chosen popup entry, handed to PopupWindowAdapter when initBox builds it.
	 */
	private int mPosition = 0;
	private RuntimeExceptionDao<OneMobileDB, Integer> mOneMobileDBDao = null;
	/**
	 * Row whose action icon is currently shown, or -1 for none; onTouchClick ignores repeated
	 * touches on that row.
	 */
	private int mTouchPosition = -1;
	/**
	 * List index of the row being edited, read later by updateDataToOneMobileDB when the
	 * translation comes back.
	 */
	private int mSubmitPosition = -1;
	/**
	 * Database id of the row being edited, copied into TranslateTask when it is created.
	 */
	private int editId;
	private boolean isEdit = false;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_one_mobile);
		// Loading comes before initView because the adapter is built over mList there, so saved
		// history appears on the first layout.
		getDataForOneMobileDB();
		initView();
		setListener();

	}

	private void initView() {
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvDelete = (ImageView) findViewById(R.id.iv_delete);
		mIvSpeakOne = (ImageView) findViewById(R.id.iv_speak_one);
		mIvSpeakTwo = (ImageView) findViewById(R.id.iv_speak_two);
		mTvChangeLanguageFirst = (TextView) findViewById(R.id.tv_change_language_first);
		mTvChangeLanguageSecond = (TextView) findViewById(R.id.tv_change_language_second);
		mLlChangeLanguage = (LinearLayout) findViewById(R.id.ll_change_language);
		mLvOneMobileChat = (ListView) findViewById(R.id.lv_one_mobile);
		// Lets the editable text fields inside rows take focus, which the edit-and-submit flow
		// depends on.
		mLvOneMobileChat.setItemsCanFocus(true);
		mLlChangeLanguageMini = (LinearLayout) findViewById(R.id.ll_change_language_mini);
		mOneMobileChatAdapter = new OneMobileChatAdapter(this, mList);
		mLvOneMobileChat.setAdapter(mOneMobileChatAdapter);

		mPd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		mPd.setCanceledOnTouchOutside(false);
		mPd.setMessage("正在翻译，请稍候...");

		// Returning false hides the keyboard without consuming the event, so scrolling and row
		// clicks still work.
		mLvOneMobileChat.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		mOneMobileChatAdapter
				.setAdapterListener(new OneMobileChatAdapterListener() {

					@Override
					public void TextChangedListener(int item) {

					}

					@Override
					public void onItemClick(int item) {
					}

					@Override
					public void onPlayer(int item) {
						if (CommonUtils.isNetWorkConnected(mContext)) {
							// Only a non-empty translation is spoken; without a network connection
							// a toast is shown instead.
							String synText = mOneMobileChatAdapter.getItem(item)
									.get("translation").toString();
							if (synText.length() > 0) {
								TTSPlayer.getInstance().TTSPlay(synText);
							}
						} else {
							Toast.makeText(mContext, "请检查网络！",
									Toast.LENGTH_LONG).show();
						}
					}

					/**
					 * 提交修改后的数据
					 */
					@Override
					public void onSubmitClick(int item) {
						mSubmitPosition = item;
						// The id is stored as an Integer in the row map by both loading paths, so
						// this cast matches them.
						editId = (Integer) mOneMobileChatAdapter.getItem(item)
								.get("id");
						// getChildAt counts only visible children, so the adapter position is
						// shifted by the first visible one, e.g. item 12 with first visible 10
						// gives child 2; the row must be on screen.
						LinearLayout linearLayout = (LinearLayout) mLvOneMobileChat
								.getChildAt(item - mLvOneMobileChat.getFirstVisiblePosition());
						EditText mEditText = (EditText) linearLayout
								.findViewById(R.id.tv_text);
						if (mEditText.getText().toString() != null
								&& !mEditText.getText().toString().equals("")) {
							// This flags the next TranslateTask result as an edit of row editId
							// instead of a new entry. Both speak buttons reset it to false.
							isEdit = true;
							// The row's side picks the pair: rows from "left" are sent as "chen",
							// all others as "ench".
							if (mOneMobileChatAdapter.getItem(item).get("from")
									.equals("left")) {
								transferType = "chen";
							} else {
								transferType = "ench";
							}
							mPd.show();
							TranslateTask translateTask = new TranslateTask();
							translateTask.execute(mEditText.getText()
									.toString());
						} else {
							Toast.makeText(mContext, "请重新输入内容",
									Toast.LENGTH_LONG).show();

						}
						// Clearing this lets the next touch on the same row show its icon again.
						mTouchPosition = -1;
						hideKeyboard();
					}

					@Override
					public void onTouchClick(int item) {
						if (mTouchPosition != item) {
							mOneMobileChatAdapter.setIvTraVisible(item);
							mOneMobileChatAdapter.notifyDataSetChanged();
							mTouchPosition = item;
						}
					}
				});
		// Scrolls to the newest entry loaded from the database.
		mLvOneMobileChat.setSelection(mList.size() - 1);
		// The popup is built once here and only shown later by showWindow.
		initBox();
	}

	private void setListener() {
		mIvBack.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mIvSpeakOne.setOnClickListener(this);
		mIvSpeakTwo.setOnClickListener(this);
		mLlChangeLanguage.setOnClickListener(this);
		mLlChangeLanguageMini.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed recognitions are dropped before any result text is read.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case TranslateReturn:
			// The recognizer returns either the spoken text or one of the status strings tested
			// below in the "result" extra.
			String res = data.getStringExtra("result");
			if (res != null && !res.equals("")) {
				if (res.equals("ZTSpeechRecognizer.No_RESULT")) {

					Toast.makeText(mContext, "我没有听清，请你再说一遍！",
							Toast.LENGTH_SHORT).show();
				} else if (res.equals("ZTSpeechRecognizer.ZR_ERROR")) {
					Toast.makeText(mContext, "网络识别出错", Toast.LENGTH_SHORT)
							.show();
				} else if (res.equals("ZTSpeechRecognizer.ZR_STOP_NULL")) {
					// A stop with no speech returns silently, without a toast and without reaching
					// the super call.
					return;
				} else {
					mPd.show();
					// The task copies transferType, direction and isEdit when it is created, so it
					// uses the values set by the last speak button.
					TranslateTask translateTask = new TranslateTask();
					translateTask.execute(res);
				}
			} else {
				Toast.makeText(mContext, "网络识别出错!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_change_language_mini:
			showWindow(v);
			break;
		case R.id.iv_delete:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认删除所有数据？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Stored rows are deleted first, then the in-memory list is
									// emptied and the view refreshed.
									deleteDataForOneMobileDB();
									mList.clear();
									mOneMobileChatAdapter.notifyDataSetChanged();

								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.iv_speak_one:
			// Taps that CommonUtils reports as a rapid repeat are ignored, so one press opens at
			// most one voice dialog.
			if (!CommonUtils.isFastDoubleClick()) {
				transferType = "chen";
				direction = "left";
				// Marks the coming result as a new entry rather than an edit of an existing row.
				isEdit = false;
				if (CommonUtils.isNetWorkConnected(mContext)) {
					// The pair is passed along so the voice dialog knows which language to
					// recognise.
					startActivityForResult(new Intent(mContext,
							VoiceDialogActivity.class).putExtra("transferType",
							transferType), TranslateReturn);
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.connect_failuer_toast),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.iv_speak_two:
			if (!CommonUtils.isFastDoubleClick()) {
				// Mirror of the first speak button for the opposite side and direction.
				transferType = "ench";
				direction = "right";
				isEdit = false;
				if (CommonUtils.isNetWorkConnected(mContext)) {
					startActivityForResult(new Intent(mContext,
							VoiceDialogActivity.class).putExtra("transferType",
							transferType), TranslateReturn);
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.connect_failuer_toast),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void initBox() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowView = layoutInflater.inflate(R.layout.custom_popup_window,
				null);
		mSelectList = (ListView) mWindowView
				.findViewById(R.id.lv_window_select);

		// Width comes from a dimension resource, height wraps the content; on dismiss the window
		// alpha goes back to 1.0, undoing the dimming set in showWindow.
		mPopupWindow = new MyPopupWindow(mWindowView, getResources()
				.getDimensionPixelSize(R.dimen.pupup_window_width),
				LayoutParams.WRAP_CONTENT, new OnDismiss() {

					@Override
					public void onDismiss() {
						Log.i(TAG, "onDismiss");
						CommonUtils.backgroundAlpha(OneMobileActivity.this,
								1.0f);

					}
				});
		// The menu holds a single entry whose "one" and "two" values name the two languages.
		ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("one", "中文");
		map1.put("two", "英文");
		mListItem.add(map1);
		mPwAdapter = new PopupWindowAdapter(this, mListItem, mPosition);
		mSelectList.setAdapter(mPwAdapter);
	}

	@SuppressLint("RtlHardcoded")
	private void showWindow(View v) {
		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The activity is dimmed to 0.6 while the popup is open; the OnDismiss callback from
		// initBox restores it.
		CommonUtils.backgroundAlpha(OneMobileActivity.this, 0.6f);
		DisplayMetrics dm = new DisplayMetrics();
		OneMobileActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int windowWidth = mPopupWindow.getWidth();
		int titleWidth = mLlChangeLanguageMini.getWidth();
		Log.i(TAG, "windowWidth" + windowWidth + "---->>>titleWidth"
				+ titleWidth);
		int offsetX = screenWidth / 2 - titleWidth / 2;
		mPopupWindow.showAsDropDown(v);
		// The item listener is attached again each time the popup is shown.
		mSelectList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				// Position 0 selects "chen" and 1 selects "ench"; any other position leaves
				// transferType unchanged.
				if (position == 0) {
					transferType = "chen";
				} else if (position == 1) {
					transferType = "ench";
				}
				ArrayList<HashMap<String, Object>> pwListItem = mPwAdapter
						.getListItem();
				// Clears every entry's flag and then sets only the chosen one, so exactly one
				// entry is marked.
				for (int i = 0; i < pwListItem.size(); i++) {
					pwListItem.get(i).put("isSelect", false);
				}
				pwListItem.get(position).put("isSelect", true);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				// The header labels are taken from the adapter item's "itemTitle" and
				// "itemTitleTwo" values for the chosen position.
				mTvChangeLanguageFirst.setText(mPwAdapter.getItem(position)
						.get("itemTitle").toString());
				mTvChangeLanguageSecond.setText(mPwAdapter.getItem(position)
						.get("itemTitleTwo").toString());
			}
		});
	}

	/**
	 * 取出当前数据库中的所有数据并将数据赋值给list
	 */
	public void getDataForOneMobileDB() {
		// Rows are keyed by the logged-in user name, or "robot" when nobody is logged in; the
		// insert and delete paths use the same rule.
		String username = null;
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			username = LfyApplication.getInstance().getUserName();
		} else {
			username = "robot";
		}
		// The DAO kept here is also used by deleteDataForOneMobileDB, which does not fetch it
		// again.
		mOneMobileDBDao = LfyApplication.getHelper(mContext).getOneMobileDao();
		if (mOneMobileDBDao != null) {
			try {
				QueryBuilder<OneMobileDB, Integer> queryBuilder = mOneMobileDBDao
						.queryBuilder();
				Where<OneMobileDB, Integer> where = queryBuilder.where();
				where.eq("username", username);
				// No ordering is set, so rows come back in whatever order the database returns
				// them.
				mOneMobileDBList = queryBuilder.query();
			} catch (SQLException e) {
				// When the query fails, nothing is added and the chat starts empty.
				mOneMobileDBList = null;
			}
		}
		if (mOneMobileDBList != null && mOneMobileDBList.size() > 0) {
			for (int i = 0; i < mOneMobileDBList.size(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("text", mOneMobileDBList.get(i).getText());
				hashMap.put("translation", mOneMobileDBList.get(i)
						.getTranslation());
				hashMap.put("from", mOneMobileDBList.get(i).getDirection());
				hashMap.put("id", mOneMobileDBList.get(i).getId());
				mList.add(hashMap);
			}
		}
	}

	/**
	 * 删除当前用户的所有数据
	 */
	public void deleteDataForOneMobileDB() {
		String username = null;
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			username = LfyApplication.getInstance().getUserName();
		} else {
			username = "robot";
		}

		try {

			// Only rows belonging to the current user name are removed.
			DeleteBuilder<OneMobileDB, Integer> deleteBuilder = mOneMobileDBDao
					.deleteBuilder();
			Where<OneMobileDB, Integer> where = deleteBuilder.where();
			where.eq("username", username);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新用户修改后的数据
	 * 
	 * @param id
	 * @param text
	 * @param translation
	 */
	public void updateDataToOneMobileDB(int id, String text, String translation) {
		mOneMobileDBDao = LfyApplication.getHelper(mContext).getOneMobileDao();
		if (mOneMobileDBDao != null) {
			try {
				// The row is read back by id only to reuse its username and direction, because the
				// object written below carries every column.
				QueryBuilder<OneMobileDB, Integer> queryBuilder = mOneMobileDBDao
						.queryBuilder();
				Where<OneMobileDB, Integer> where = queryBuilder.where();
				where.eq("id", id);
				mOneMobileDBList = queryBuilder.query();
			} catch (SQLException e) {
				mOneMobileDBList = null;
			}
		}

		if (mOneMobileDBList != null && mOneMobileDBList.size() > 0) {
			// ORMLite's update writes all fields of the row matched by id, so any field not set
			// here would be overwritten.
			OneMobileDB oneMobileDB = new OneMobileDB();
			oneMobileDB.setUsername(mOneMobileDBList
					.get(mOneMobileDBList.size() - 1).getUsername());
			oneMobileDB.setText(text);
			oneMobileDB.setTranslation(translation);
			oneMobileDB.setDirection(mOneMobileDBList
					.get(mOneMobileDBList.size() - 1).getDirection());
			oneMobileDB.setId(id);
			LfyApplication.getHelper(mContext).getOneMobileDao()
					.update(oneMobileDB);
		}
		// The in-memory row is updated even when no stored row was found for the id.
		mList.get(mSubmitPosition).put("text", text);
		mList.get(mSubmitPosition).put("translation", translation);
		// Passing -1 hides the action icon of every row after the edit.
		mOneMobileChatAdapter.setIvTraVisible(-1);
		mOneMobileChatAdapter.notifyDataSetChanged();
		// Closes the progress dialog that was shown before the task started.
		mPd.dismiss();
	}

	/**
	 * 将翻译结果存入到本地SqLite数据库
	 */
	public void setDataToOneMobileDB(String text, String translation,
			String direction) {
		String username = null;
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			username = LfyApplication.getInstance().getUserName();
		} else {
			username = "robot";
		}
		OneMobileDB oneMobileDB = new OneMobileDB();
		oneMobileDB.setUsername(username);
		oneMobileDB.setText(text);
		oneMobileDB.setTranslation(translation);
		oneMobileDB.setDirection(direction);
		mOneMobileDBDao = LfyApplication.getHelper(mContext).getOneMobileDao();
		if (mOneMobileDBDao != null) {
			// After inserting, the user's rows are queried again and the last one is taken as the
			// new entry, so its generated id lands in the row map.
			mOneMobileDBDao.create(oneMobileDB);
			try {
				QueryBuilder<OneMobileDB, Integer> queryBuilder = mOneMobileDBDao
						.queryBuilder();
				Where<OneMobileDB, Integer> where = queryBuilder.where();
				where.eq("username", username);
				mOneMobileDBList = queryBuilder.query();
			} catch (SQLException e) {
				mOneMobileDBList = null;
			}
		}

		// If the DAO is missing or the query fails, no row is shown, but the dialog is still
		// dismissed below.
		if (mOneMobileDBList != null && mOneMobileDBList.size() > 0) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("text", mOneMobileDBList.get(mOneMobileDBList.size() - 1)
					.getText());
			hashMap.put("translation", mOneMobileDBList.get(mOneMobileDBList.size() - 1)
					.getTranslation());
			hashMap.put("from",
					mOneMobileDBList.get(mOneMobileDBList.size() - 1).getDirection());
			hashMap.put("id", mOneMobileDBList.get(mOneMobileDBList.size() - 1).getId());
			mList.add(hashMap);
			mOneMobileChatAdapter.notifyDataSetChanged();
			mLvOneMobileChat.setSelection(mList.size() - 1);
		}
		mPd.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TTSPlayer.getInstance().stop();// 停止语音播放

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guide is shown only while no marker is stored; saving "one" keeps later resumes from
		// showing it again.
		if (HXPreferenceUtils.getInstance().getCurrentUserThree() == null) {
			mGuideViewUtil = new GuideViewUtil(OneMobileActivity.this,
					R.drawable.guidance_onemobile_chat);
			HXPreferenceUtils.getInstance().setCurrentUserThree("one");
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Nothing is done when the window is already set to keep the keyboard hidden, and a
		// focused view is needed to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 翻译处理
	 */
	private class TranslateTask extends AsyncTask<String, Integer, String> {
		// Taken when the task is created, so a later tap does not change them: the language pair,
		// and whether the result edits row id or adds a new row from direction.
		private final String type = transferType;
		private final boolean edit = isEdit;
		private final int id = editId;
		private final String from = direction;
		// the source text, stored with the result
		private String text;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "isEdit:" + edit);
			// Kept so onPostExecute can store the source text together with its translation.
			text = params[0];
			String result = null;
			// The request is tried at most twice. If both attempts fail, the result is null, and
			// nothing is stored or spoken.
			try {
				DKTranslate translate=new DKTranslate();
		    	// The language pair copied at construction decides the translation direction.
		    	translate.setLanguage(type);
		    	translate.setServerAddr("203.0.113.10:8080");
		    	byte[] translateData = translate.postTextData(params[0]);
				// The response bytes are decoded with the platform default charset.
				result = new String(translateData);
			} catch (Exception e) {
				// 失败后重试一次
				try {
					DKTranslate translate=new DKTranslate();
			    	translate.setLanguage(type);
			    	translate.setServerAddr("203.0.113.10:8080");
			    	byte[] translateData = translate.postTextData(params[0]);
					result = new String(translateData);
				} catch (Exception e2) {
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed request only dismisses the dialog; on success the insert or update method
			// dismisses it.
			if (result == null) {
				mPd.dismiss();
				Toast.makeText(mContext, "翻译失败,请检查网络!", Toast.LENGTH_LONG).show();
				return;
			}
			// An edit rewrites row id in place; otherwise a new row is added on side from.
			if (edit) {
				updateDataToOneMobileDB(id, text, result);
			} else {
				setDataToOneMobileDB(text, result, from);
			}
			// When auto-play is enabled, the translation is spoken.
			if (LfyApplication.getInstance().getSettingAutoPlayer()) {
				TTSPlayer.getInstance().TTSPlay(result);
			}
			
		}
	}
}
