/*
 * Binds a list of maps holding "text" and "translation" strings to conversation-style rows.
 * Tapping either text, or its play button, speaks that string through TTSPlayer, but only while
 * CommonUtils reports a network connection. Copy, forward, delete, other and full-screen buttons,
 * plus row clicks and long presses, pass the row position to a CollectAdapterListener set by the
 * caller. changeImageVisible marks one row whose rl_other panel is toggled the next time getView
 * binds that row. The collect button is always hidden.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.lfy.R;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.TTSPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter{

	/**
	 * May stay null. Every click handler checks it first, so clicks made before setAdapterListener
	 * are ignored.
	 */
	CollectAdapterListener mListener;

	/**
	 * The caller's list is stored by reference, not copied. Each entry must hold non-null "text"
	 * and "translation" values, because getView calls toString on both.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Row whose panel should toggle on its next bind. -1 means no row is pending.
	 */
	private int mLastPosition;

	/**
	 * Reassigned on every getView call. The listeners below capture item and position rather than
	 * this field, so reuse across rows does not change what a click reports.
	 */
	ViewHolder holder = null;

	public CollectAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mLastPosition = -1;
	}

	/**
	 * adpter的listener
	 */
	public interface CollectAdapterListener {

		void onItemClick(int position);
		
		void onCopyClick(int position);

		void onTranspondClick(int position);

		void onCollectClick(int position);

		void onNotCollectClick(int position);

		void onDeleteClick(int position);

		void onOtherClick(int position);

		void onFullScreenClick(int position);

		void onItemLongClick(int position);
		
	}

	/**
	 * Listeners read mListener when clicked, not when bound, so a replacement takes effect
	 * immediately for rows already on screen.
	 */
	public void setAdapterListener(CollectAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is built only when no recycled view is offered. Its looked-up children are
		// cached in a ViewHolder stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_conversation_interpret_listview_item, null);
			holder.mTvText = (TextView) convertView.findViewById(R.id.tv_text);
			holder.mTvTranslation = (TextView) convertView.findViewById(R.id.tv_translation);
			holder.mBtnPlayerText = (ImageButton) convertView.findViewById(R.id.ibtn_player_text);
			holder.mBtnPlayerTranslation = (ImageButton) convertView.findViewById(R.id.ibtn_player_translation);
			holder.mIbtnCopy = (ImageButton) convertView.findViewById(R.id.ibtn_copy);
			holder.mIbtnTranspond = (ImageButton) convertView.findViewById(R.id.ibtn_transpond);
			holder.mIbtnCollect = (ImageButton) convertView.findViewById(R.id.ibtn_collect);
			holder.mIbtnDelete = (ImageButton) convertView.findViewById(R.id.ibtn_delete);
			holder.mIbtnOther = (ImageButton) convertView.findViewById(R.id.ibtn_other);
			holder.mRl = (RelativeLayout) convertView.findViewById(R.id.rl_other);
			holder.mIbtnFullScreen = (ImageButton) convertView.findViewById(R.id.ibtn_is_full_screen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mIbtnCollect.setVisibility(View.GONE);
		// Only the row set by changeImageVisible flips its rl_other panel, and only once: the
		// value is reset to -1 here. Every other row is forced to GONE, so a recycled view never
		// carries an open panel onto another row.
		if (mLastPosition == position) {
			if (holder.mRl.getVisibility() == View.GONE) {
				holder.mRl.setVisibility(View.VISIBLE);
			} else {
				holder.mRl.setVisibility(View.GONE);
			}
			mLastPosition = -1;
		}else{
			holder.mRl.setVisibility(View.GONE);
		}
		// Captured as final so every listener set below acts on this row's data. A recycled view
		// gets fresh listeners each time it is rebound.
		final HashMap<String, Object> item = getItem(position);

		holder.mTvText.setText(item.get("text").toString());
		holder.mTvTranslation.setText(item.get("translation").toString());
		holder.mIbtnCollect.setVisibility(View.GONE);
		holder.mTvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is spoken when the string is empty. When offline, a long toast is shown
				// instead of speaking.
				if (CommonUtils.isNetWorkConnected(mContext)) {
					String synText = item.get("text").toString();
					if (synText.length() > 0) {
						TTSPlayer.getInstance().TTSPlay(synText);
					}
				} else {
					Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.mTvTranslation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isNetWorkConnected(mContext)) {
					String synText = item.get("translation").toString();
					if (synText.length() > 0) {
						TTSPlayer.getInstance().TTSPlay(synText);
					}
				} else {
					Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.mBtnPlayerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isNetWorkConnected(mContext)) {
					String synText = item.get("text").toString();
					if (synText.length() > 0) {
						TTSPlayer.getInstance().TTSPlay(synText);
					}
				} else {
					Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_LONG).show();
				}

			}
		});
		holder.mBtnPlayerTranslation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isNetWorkConnected(mContext)) {
					String synText = item.get("translation").toString();
					if (synText.length() > 0) {
						TTSPlayer.getInstance().TTSPlay(synText);
					}
				} else {
					Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_LONG).show();
				}

			}
		});
		// The position is the one this view was last bound to. Rebinding replaces the listener, so
		// the reported position follows the row now shown.
		holder.mIbtnCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onCopyClick(position);
				}
			}
		});

		holder.mIbtnTranspond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onTranspondClick(position);
				}
			}
		});

		holder.mIbtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onDeleteClick(position);
				}
			}
		});

		holder.mIbtnOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onOtherClick(position);
				}
			}
		});

		holder.mIbtnFullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onFullScreenClick(position);
				}
			}
		});
		
		// Returning true consumes the long press, so the view's click does not also fire on
		// release.
		holder.mTvTranslation.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mListener!=null){
					mListener.onItemLongClick(position);
				}
				return true;
			}
		});
		
		holder.mTvText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mListener!=null){
					mListener.onItemLongClick(position);
				}
				return true;
			}
		});
		
		// A long press anywhere else on the row reports the same callback as a long press on
		// either text.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mListener!=null){
					mListener.onItemLongClick(position);
				}
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Example: changeImageVisible(3), then a rebind of row 3 flips its panel from GONE to VISIBLE
	 * and resets the marker to -1. Any later rebind of row 3 without a new call forces the panel
	 * back to GONE.
	 */
	public void changeImageVisible(int position){
		mLastPosition =position;
	}

	/**
	 * Caches child views so findViewById runs only when a row view is first inflated.
	 */
	public final class ViewHolder {
		TextView mTvText;
		TextView mTvTranslation;
		ImageButton mBtnPlayerText;
		ImageButton mBtnPlayerTranslation;
		ImageButton mIbtnCopy;
		ImageButton mIbtnTranspond;
		ImageButton mIbtnCollect;
		ImageButton mIbtnDelete;
		ImageButton mIbtnOther;
		ImageButton mIbtnFullScreen;
		RelativeLayout mRl;
	}
}
