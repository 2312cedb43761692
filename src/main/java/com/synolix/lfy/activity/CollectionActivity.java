/*
 * Shows the signed-in user's saved source-and-translation entries, fetched from the server ten at
 * a time into a pull-to-refresh list, and lets the user forward, copy, open full screen, delete
 * one entry or clear all of them. collectRequest posts a paging request and turns each returned
 * entry into a map with the keys id, text and translation, appended to mList, which the adapter
 * renders. The pull-down and pull-up flags tell the shared response handler whether to replace the
 * list or extend it. Delete and clear post to the server and, on success, update mList and mark
 * matching local database records as not collected. The single progress dialog is shown on first
 * load and on delete, and every response and error handler of the three requests dismisses it.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.ClearCollectionJson;
import com.synolix.lfy.action.CollectListJson;
import com.synolix.lfy.action.DeleteCollectionJson;
import com.synolix.lfy.adapter.CollectAdapter;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.CollectList;
import com.synolix.lfy.db.bean.InterpretRecordDB;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.pulltorefresh.PullToRefreshBase;
import com.synolix.pulltorefresh.PullToRefreshListView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CollectionActivity extends BaseActivity {
	private static String TAG = "CollectionActivity";
	private Context mContext;
	private ListView mLvCollection;
	private PullToRefreshListView mPullListView;
	private CollectAdapter mCollectAdapter;
	/**
	 * Backing store shared with CollectAdapter: each row is a map with "id", "text" and
	 * "translation". Its size doubles as the paging offset for loading more.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog pd;
	private ImageView mIvDelete;
	/**
	 * Row index of a delete in flight; set when the delete request is built and reset to -1 when
	 * it finishes either way.
	 */
	private int mPosition = -1;
	private List<InterpretRecordDB> mInterpretRecordDBList;
	/**
	 * Becomes false once a page comes back with fewer than ten rows. It is pushed to the list view
	 * so pull-up loading can stop.
	 */
	private boolean hasMoreData = true;
	/**
	 * Becomes false only when a successful reply holds no rows and the list is also empty, so the
	 * list view can show its empty state.
	 */
	private boolean hasData = true;
	/**
	 * Pattern for the last-updated label: two-digit month and day, then 24-hour time, with no
	 * year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set just before a pull-down request is sent and cleared by either response handler. While
	 * set, a successful reply replaces the list rather than appending to it.
	 */
	private boolean isPullDownRefreshing;
	private boolean isPullUpRefreshing;
	/**
	 * Reassigned on each local database update call rather than cached from onCreate.
	 */
	private RuntimeExceptionDao<InterpretRecordDB, Integer> mInterpretRecordDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_collection);
		initView();
	}

	private void initView() {
		// The dialog can be dismissed with back but not by tapping outside, so the first load can
		// be abandoned without blocking the screen.
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.setMessage("正在获取数据...");
		pd.show();

		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_collection);
		// Loading more is driven only by an explicit pull-up gesture, not by scrolling to the end.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mLvCollection = mPullListView.getRefreshableView();
		mLvCollection.setDivider(null);
		
		// 获取收藏数据
		CollectListJson collectListJson = new CollectListJson(
				LfyApplication.getInstance().getUserName(), 0, 10,
				LfyApplication.getInstance().getToken());
		// First page: offset 0, ten rows. Neither refresh flag is set, so the reply is appended to
		// the still-empty list.
		collectRequest("http://203.0.113.10/lfy-api/CollectList/", collectListJson);
		// The adapter holds the same mList instance, so later changes only need
		// notifyDataSetChanged, not a new adapter.
		mCollectAdapter = new CollectAdapter(mContext, mList);
		mLvCollection.setAdapter(mCollectAdapter);

		mIvDelete = (ImageView) findViewById(R.id.iv_delete);

		// 清空收藏记录
		mIvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing is confirmed first; the cancel button has no listener, so it just
				// closes the dialog.
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("确认删除所有数据？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ClearCollectionJson clearCollectionJson = new ClearCollectionJson(
										LfyApplication.getInstance().getToken(),
										LfyApplication.getInstance()
												.getUserName());
								// No progress dialog is shown for clearing, but its handlers still
								// call dismiss on it.
								clearCollectRequest(
										"http://203.0.113.10/lfy-api/DeleteAllCollect/",
										clearCollectionJson);
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offline, the gesture is ended at once and no request goes out, so the
						// refresh spinner does not hang.
						if(!CommonUtils.isNetWorkConnected(mContext)){
							Toast.makeText(mContext,getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							mPullListView.onPullDownRefreshComplete();
						}else{
							// The flag must be set before the request so the response handler
							// clears the old rows before adding the new first page.
							isPullDownRefreshing = true;
							// 刷新数据
							CollectListJson collectListJson = new CollectListJson(
									LfyApplication.getInstance().getUserName(),
									0, 10, LfyApplication.getInstance()
											.getToken());
							collectRequest("http://203.0.113.10/lfy-api/CollectList/",
									collectListJson);
							// The label is stamped when the refresh is sent, not when its reply
							// arrives.
							setLastUpdateTime();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if(!CommonUtils.isNetWorkConnected(mContext)){
							Toast.makeText(mContext,getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							mPullListView.onPullUpRefreshComplete();
						}else{
							// Loading more asks for the rows after those already held: with 23
							// rows in mList the offset is 23 and the limit stays 10.
							isPullUpRefreshing = true;
							// 加载更多数据
							CollectListJson collectListJson = new CollectListJson(
									LfyApplication.getInstance().getUserName(),
									mList.size(), 10, LfyApplication
											.getInstance().getToken());
							collectRequest("http://203.0.113.10/lfy-api/CollectList/",
									collectListJson);
						}
					}
				});
		// Sets the label once at startup so it is not blank before the first pull.
		setLastUpdateTime();

		mCollectAdapter
				.setAdapterListener(new CollectAdapter.CollectAdapterListener() {

					@Override
					public void onTranspondClick(int position) {
						// Forwarding needs a messaging login. Otherwise the login screen is opened
						// with a marker saying it came from this screen.
						if (DemoHXSDKHelper.getInstance().isLogined()) {
							Intent intent = new Intent(mContext,
									ForwardMessageActivity.class);
							// The row's map values are passed as strings under the keys the
							// forwarding screen reads.
							intent.putExtra(
									"forward_msg_content",
									mCollectAdapter.getItem(position)
											.get("text").toString());
							intent.putExtra(
									"translate",
									mCollectAdapter.getItem(position)
											.get("translation").toString());
							startActivity(intent);
						} else {
							Toast.makeText(mContext, "您未登录，请登录...",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(mContext,
									LfyLoginActivity.class).putExtra("from",
									"collection"));
						}

					}

					@Override
					public void onOtherClick(int position) {
					}

					@Override
					public void onNotCollectClick(int position) {
					}

					@Override
					public void onItemLongClick(int position) {
						// A long press toggles the row's extra controls. If it is the last row,
						// the list is scrolled to it so the revealed controls are brought into
						// view.
						mCollectAdapter.changeImageVisible(position);
						mCollectAdapter.notifyDataSetChanged();
						if (position == mCollectAdapter.getCount() - 1) {
							mLvCollection.setSelection(position);
						}

					}

					@Override
					public void onItemClick(int position) {
					}

					@Override
					public void onFullScreenClick(int position) {
						startActivity(new Intent(mContext,
								FullScrenActivity.class).putExtra("translate",
								mCollectAdapter.getItem(position).get(
										"translation").toString()));
					}

					@Override
					public void onDeleteClick(int position) {
						// The dialog is reused with a new message, so its text stays on deleting
						// for any later show.
						pd.setMessage("正在删除...");
						pd.show();

						// The request identifies the entry by its server id taken from the row
						// map.
						DeleteCollectionJson mDeleteCollectionJson = new DeleteCollectionJson(
								LfyApplication.getInstance().getToken(),
								mCollectAdapter.getItem(position).get("id")
										.toString());

						// The source text, user name and id go along so the success handler can
						// find the row and the matching local records. The cast requires the
						// stored id to be an Integer.
						deletecollectRequest("http://203.0.113.10/lfy-api/DeleteCollect/",
								mDeleteCollectionJson, position, mCollectAdapter
										.getItem(position).get("text")
										.toString(), LfyApplication
										.getInstance().getUserName(),
								(Integer) mCollectAdapter.getItem(position).get(
										"id"));

					}

					@Override
					public void onCopyClick(int position) {
						// Source text and translation are copied together, separated by a newline.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						cmb.setText(mCollectAdapter.getItem(position).get("text").toString() + "\n" + mCollectAdapter.getItem(position).get("translation").toString());
						Toast.makeText(mContext, "已复制", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCollectClick(int position) {
					}
				});
	}
	
	/**
	 * 设置最后更新时间，将当前系统日期格式化
	 */
	private void setLastUpdateTime() {
		// Uses the current time, so the label shows when the request was sent.
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param time
	 */
	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label instead of a formatted epoch time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	
	/**
	 * Serves the first load, pull-down and pull-up. The effect of a reply depends on the two
	 * refresh flags set by the caller.
	 */
	private void collectRequest(String url, CollectListJson mCollectListJson) {
		Log.i(TAG,
				"<collectRequest>--<onResponse>--上传的JSon数据：  GetTokenJson = "
						+ mCollectListJson);
		// 泛型
		Type type = new TypeToken<BaseResult<List<CollectList>>>() {
		}.getType();

		// The TypeToken keeps the generic element type so the reply is parsed into a list of
		// CollectList rather than raw maps.
		JsonListRequest<BaseResult<List<CollectList>>> request = new JsonListRequest<BaseResult<List<CollectList>>>(
				mContext, Method.POST, url, mCollectListJson.toString(), null,
				null, type, false,
				new Response.Listener<BaseResult<List<CollectList>>>() {
					@Override
					public void onResponse(
							BaseResult<List<CollectList>> arg0) {
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "
										+ arg0);
						// A code of 0 means success; any other code shows the server's message and
						// leaves the list untouched.
						String message = arg0.getMessage();
						int code = arg0.getCode();
						List<CollectList> data = arg0.getData();
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  data = "
										+ data);

						if (code == 0) {
							// A success with null data changes nothing, but the cleanup below
							// still runs and ends any refresh.
							if (data != null) {
								// 如果是下拉进行的刷新加载
								if(isPullDownRefreshing){
									mList.clear();
									hasMoreData = true;
									hasData = true;
								}

								// Each entry is copied into its own map, so the adapter depends
								// only on the three string keys, not on CollectList.
								for (int i = 0; i < data.size(); i++) {
									CollectList mCollectList = data.get(i);
									// 新建一个 key 为 String value 为object的HashMap对象
									// 这个对象将在 listview 里一个ListItem显示
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", mCollectList.getId());
									map.put("text",
											mCollectList.getSrc_content());
									map.put("translation",
											mCollectList.getDes_content());
									mList.add(map);
								}
								// A short page means the end was reached. For example, 7 rows out
								// of 10 sets hasMoreData to false, while exactly 10 keeps it true,
								// so one more pull may return 0.
								if (data.size() < 10) {
									hasMoreData = false;
								}
								// An empty page alone is not enough: after 20 rows, an empty
								// pull-up page keeps hasData true.
								if (data.size() == 0 && mList.size() == 0) {
									hasData = false;
								}
							}
						} else {
							Toast.makeText(mContext, message,
									Toast.LENGTH_LONG).show();
						}
						// Runs on every success reply, even with an error code, so both refresh
						// gestures are always ended and both flags reset.
						mCollectAdapter.notifyDataSetChanged();
						pd.dismiss();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// The flags are pushed after ending the refresh; after a pull-down they
						// were reset to true before being recomputed.
						mPullListView.setHasMoreData(hasMoreData);
						mPullListView.setHasData(hasData);
						isPullDownRefreshing = false;
						isPullUpRefreshing = false;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 解析服务器返回的错误数据
						NetworkResponse response = arg0.networkResponse;
						// The error body is decoded with the charset named in its headers and used
						// only for logging.
						if (response != null) {
							String json;
							try {
								json = new String(response.data,
										HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- json = "
												+ json);
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- response.data = "
												+ response.data);
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- response.headers = "
												+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						// 错误提示信息
						if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.NoConnectionError")) {
							// The error kind is found by matching class names in the error's
							// string form, checked in order: no connection, server error, timeout,
							// then a generic failure.
							Toast.makeText(
									mContext,
									getString(R.string.network_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.ServerError")) {
							Toast.makeText(
									mContext,
									getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.TimeoutError")) {
							Toast.makeText(
									mContext,
									getString(R.string.time_out_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									getString(R.string.request_fail),
									Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG,
								"<collectRequest>--<onErrorResponse>--服务器请求失败： arg0 = "
										+ arg0);
						Log.i(TAG,
								"<collectRequest>--<onErrorResponse>--服务器请求失败： response = "
										+ response);
						// The gestures are ended only if one is running, so a failed first load
						// leaves the list view as it was.
						pd.dismiss();
						if (isPullDownRefreshing || isPullUpRefreshing) {
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							isPullDownRefreshing = false;
							isPullUpRefreshing = false;
						}
					}
				});
		// Nothing happens until the shared Volley queue sends it; all callbacks then run later.
		VolleyUtil.addRequest(request);
	}
	

	// 删除某条收藏
	private void deletecollectRequest(String url,
			DeleteCollectionJson mDeleteCollectionJson, int pos, final String text,
			final String username, final int serverId) {
		// Only records the row index. The success handler removes by id, not by this position.
		mPosition = pos;
		Log.i(TAG,
				"<collectRequest>--<onResponse>--上传的JSon数据：  GetTokenJson = "
						+ mDeleteCollectionJson);

		// 泛型
		Type type = new TypeToken<BaseResult>() {
		}.getType();

		// The reply is parsed as a bare BaseResult, since only its code and message are read.
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(
				mContext, Method.POST, url, mDeleteCollectionJson.toString(),
				null, null, type, false, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "
										+ arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						Log.i(TAG,
								"<collectRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);

						// On success the row goes first, then local records are updated. On an
						// error code the list is kept and only the message is shown.
						if (code == 0) {
							// removed by its id: a refresh meanwhile may have moved the row
							for (int i = 0; i < mList.size(); i++) {
								// equals compares the stored id with the boxed serverId, so it
								// matches only if the stored id is an Integer of the same value.
								// The loop stops at the first match.
								if (mList.get(i).get("id").equals(serverId)) {
									mList.remove(i);
									break;
								}
							}
							// 更新本地数据库
							updateDataForInterpretRecordDB(text, username,
									serverId);
							// Both branches show the server's message, so the user sees its
							// wording whether or not the delete worked.
							Toast.makeText(mContext, message,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message,
									Toast.LENGTH_LONG).show();
						}
						// Refreshes the view, closes the dialog and clears the pending position
						// whatever the code was.
						mCollectAdapter.notifyDataSetChanged();
						pd.dismiss();
						// Reset here and in the error handler, so the field returns to -1 when the
						// request ends either way.
						mPosition = -1;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 解析服务器返回的错误数据
						NetworkResponse response = arg0.networkResponse;
						// Same decoding and error classification as the list request. No list
						// state is touched, so the row stays on failure.
						if (response != null) {

							String json;
							try {
								json = new String(response.data,
										HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- json = "
												+ json);
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- response.data = "
												+ response.data);
								Log.i(TAG,
										"<collectRequest>--<onErrorResponse> -- response.headers = "
												+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}

						// 错误提示信息
						if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.NoConnectionError")) {
							Toast.makeText(
									mContext,
									getString(R.string.network_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.ServerError")) {
							Toast.makeText(
									mContext,
									getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.TimeoutError")) {
							Toast.makeText(
									mContext,
									getString(R.string.time_out_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									getString(R.string.request_fail),
									Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG,
								"<collectRequest>--<onErrorResponse>--服务器请求失败： arg0 = "
										+ arg0);
						Log.i(TAG,
								"<collectRequest>--<onErrorResponse>--服务器请求失败： response = "
										+ response);
						// Unlike the list request, no refresh gesture needs ending, since delete
						// is started by a tap.
						pd.dismiss();
						mPosition = -1;
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 更新本地数据库
	 * 
	 * @param text
	 * @param username
	 * @param serverId
	 */
	public void updateDataForInterpretRecordDB(String text,
			String username, int serverId) {
		// Finds the user's local records whose text equals the deleted entry's source text and
		// marks each one as not collected.
		mInterpretRecordDao = LfyApplication.getHelper(mContext)
				.getInterpretRecordDao();
		// If the DAO is null, the query is skipped and the list from the last query in this
		// activity is used.
		if (mInterpretRecordDao != null) {
			try {
				QueryBuilder<InterpretRecordDB, Integer> mQueryBuilder = mInterpretRecordDao
						.queryBuilder();
				mQueryBuilder.where().eq("username", username).and()
						.eq("text", text);
				mInterpretRecordDBList = mQueryBuilder.query();
			} catch (SQLException e) {
				mInterpretRecordDBList = null;
			}
		}
		// An empty or failed query leaves the database unchanged.
		if (mInterpretRecordDBList != null && mInterpretRecordDBList.size() > 0) {
			for (int j = 0; j < mInterpretRecordDBList.size(); j++) {
				// A fresh object is built per record with the same id, so update writes these
				// copied fields over that row.
				InterpretRecordDB mInterpretRecordDB = new InterpretRecordDB();
				mInterpretRecordDB.setId(mInterpretRecordDBList.get(j).getId());
				mInterpretRecordDB.setIscollected("N");
				mInterpretRecordDB.setText(mInterpretRecordDBList.get(j)
						.getText());
				mInterpretRecordDB.setTranslation(mInterpretRecordDBList.get(j)
						.getTranslation());
				mInterpretRecordDB.setUsername(mInterpretRecordDBList.get(j)
						.getUsername());
				mInterpretRecordDB.setFilename(mInterpretRecordDBList.get(j)
						.getFilename());
				// -1 marks the record as no longer tied to a server-side collection entry.
				mInterpretRecordDB.setServerId(-1);
				// The DAO is fetched again from the helper for each update rather than using
				// mInterpretRecordDao.
				LfyApplication.getHelper(mContext).getInterpretRecordDao()
						.update(mInterpretRecordDB);
			}
		}
	}

	// 清空收藏记录请求
	private void clearCollectRequest(String url,
			ClearCollectionJson mClearCollectionJson) {
		// Asks the server to delete every saved entry of the current user.
		Log.i(TAG,
				"<clearCollectRequest>--<onResponse>--上传的JSon数据：  GetTokenJson = "
						+ mClearCollectionJson);
		// 泛型
		Type type = new TypeToken<BaseResult>() {
		}.getType();

		// Only the reply's code and message are read, so a bare BaseResult is enough.
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(
				mContext, Method.POST, url, mClearCollectionJson.toString(),
				null, null, type, false, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG,
								"<clearCollectRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "
										+ arg0);
						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG,
								"<clearCollectRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						Log.i(TAG,
								"<clearCollectRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);

						if (code == 0) {
							// The whole list is emptied before the local records are reset, and
							// only on code 0; on an error code the rows stay.
							mList.clear();
							// 更新本地数据库
							clearDataForInterpretRecordDB(LfyApplication
									.getInstance().getUserName(), -1);
							// Both branches toast the server message. The adapter refresh below
							// runs either way.
							Toast.makeText(mContext, message,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, message,
									Toast.LENGTH_LONG).show();
						}
						// The refresh, the dismiss and the reset of mPosition run for every code.
						mCollectAdapter.notifyDataSetChanged();
						pd.dismiss();
						mPosition = -1;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 解析服务器返回的错误数据
						NetworkResponse response = arg0.networkResponse;
						if (response != null) {

							String json;
							try {
								json = new String(response.data,
										HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG,
										"<clearCollectRequest>--<onErrorResponse> -- json = "
												+ json);
								Log.i(TAG,
										"<clearCollectRequest>--<onErrorResponse> -- response.data = "
												+ response.data);
								Log.i(TAG,
										"<clearCollectRequest>--<onErrorResponse> -- response.headers = "
												+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}

						// 错误提示信息
						if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.NoConnectionError")) {
							Toast.makeText(
									mContext,
									getString(R.string.network_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.ServerError")) {
							Toast.makeText(
									mContext,
									getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.TimeoutError")) {
							Toast.makeText(
									mContext,
									getString(R.string.time_out_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									getString(R.string.request_fail),
									Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG,
								"<clearCollectRequest>--<onErrorResponse>--服务器请求失败： arg0 = "
										+ arg0);
						Log.i(TAG,
								"<clearCollectRequest>--<onErrorResponse>--服务器请求失败： response = "
										+ response);
						// Only the dialog is dismissed; list and local database stay as they were.
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Like the single-delete update, but it matches every local record of the user, whatever its
	 * text.
	 */
	public void clearDataForInterpretRecordDB(String username, int serverId) {
		mInterpretRecordDao = LfyApplication.getHelper(mContext)
				.getInterpretRecordDao();
		if (mInterpretRecordDao != null) {
			try {
				QueryBuilder<InterpretRecordDB, Integer> mQueryBuilder = mInterpretRecordDao
						.queryBuilder();
				// The only filter is the user name, so every local record of that user is
				// rewritten below, including ones never collected.
				mQueryBuilder.where().eq("username", username);
				mInterpretRecordDBList = mQueryBuilder.query();
			} catch (SQLException e) {
				mInterpretRecordDBList = null;
			}
		}
		// An empty or failed query leaves the database unchanged.
		if (mInterpretRecordDBList != null && mInterpretRecordDBList.size() > 0) {
			for (int j = 0; j < mInterpretRecordDBList.size(); j++) {
				InterpretRecordDB mInterpretRecordDB = new InterpretRecordDB();
				mInterpretRecordDB.setId(mInterpretRecordDBList.get(j).getId());
				mInterpretRecordDB.setIscollected("N");
				mInterpretRecordDB.setText(mInterpretRecordDBList.get(j)
						.getText());
				mInterpretRecordDB.setTranslation(mInterpretRecordDBList.get(j)
						.getTranslation());
				mInterpretRecordDB.setUsername(mInterpretRecordDBList.get(j)
						.getUsername());
				mInterpretRecordDB.setFilename(mInterpretRecordDBList.get(j)
						.getFilename());
				// Each rewritten record is marked not collected and unlinked with server id -1.
				mInterpretRecordDB.setServerId(-1);
				LfyApplication.getHelper(mContext).getInterpretRecordDao()
						.update(mInterpretRecordDB);
			}
		}
	}
}
