/*
 * Binds a list of translation-history rows to list items and forwards every tap on them to one
 * listener as a row position. getView reuses item views through a ViewHolder stored in each view's
 * tag, fills the two texts and the collect icon from the row's map, and re-attaches click and
 * long-click handlers on each bind. The expandable panel is shown or hidden only through
 * changeImageVisible followed by a re-bind of that row, which consumes the stored position.
 */
package com.synolix.lfy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：翻译历史的Adapter界面
 */

public class TranslateHistoryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Rows are read by key in getView: "text", "translation" and "collected". The caller's list
	 * object is kept, so changes to it show after the next re-bind.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	/**
	 * Position whose panel should toggle on its next bind; -1 means no toggle is pending.
	 */
	private int mLastPosition;

	/**
	 * May stay null; every handler checks it before calling, so taps are then ignored.
	 */
	TranslateHistoryAdapterListener mListener;

	public void setAdapterListener(TranslateHistoryAdapterListener listener) {
		mListener = listener;
	}

	/**
	 * Every callback receives the adapter position captured when the row was last bound, not a row
	 * id.
	 */
	public interface TranslateHistoryAdapterListener {

		void onPlayerTextClick(int position);

		void onPlayerTranslationClick(int position);

		void onCopyClick(int position);

		void onTranspondClick(int position);

		void onCollectClick(int position);

		void onNotCollectClick(int position);

		void onDeleteClick(int position);

		void onOtherClick(int position);

		void onFullScreenClick(int position);

		void onItemLongClick(int position);

		void onItemClick(int position);

	}

	public TranslateHistoryAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
		// The list must be non-null: toString here and size in getCount dereference it.
		Log.i("TranslateHistoryAdapter", mList.toString());
		mInflater = LayoutInflater.from(mContext);
		mLastPosition = -1;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so it changes when rows above are removed.
		return index;
	}

	@Override
	public HashMap<String, Object> getItem(int i) {
		return mList.get(i);
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A null view means no recycled row is available, so the layout is inflated and its
		// children looked up once; otherwise the cached holder is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.fragment_conversation_interpret_listview_item, null);

			holder.mTvText = (TextView) view.findViewById(R.id.tv_text);
			holder.mTvTranslation = (TextView) view.findViewById(R.id.tv_translation);

			holder.mBtnPlayerText = (ImageButton) view.findViewById(R.id.ibtn_player_text);
			holder.mBtnPlayerTranslation = (ImageButton) view.findViewById(R.id.ibtn_player_translation);

			holder.mIbtnCopy = (ImageButton) view.findViewById(R.id.ibtn_copy);
			holder.mIbtnTranspond = (ImageButton) view.findViewById(R.id.ibtn_transpond);
			holder.mIbtnCollect = (ImageButton) view.findViewById(R.id.ibtn_collect);
			holder.mIbtnDelete = (ImageButton) view.findViewById(R.id.ibtn_delete);
			holder.mIbtnOther = (ImageButton) view.findViewById(R.id.ibtn_other);

			holder.mRl = (RelativeLayout) view.findViewById(R.id.rl_other);
			holder.mIbtnFullScreen = (ImageButton) view.findViewById(R.id.ibtn_is_full_screen);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// For example, after changeImageVisible(3), binding row 3 flips its panel from GONE to
		// VISIBLE (or back) and resets to -1, so a later re-bind of row 3 hides it again. Every
		// other row is forced GONE, so a recycled view never carries over an open panel.
		if (mLastPosition == index) {
			if (holder.mRl.getVisibility() == View.GONE) {
				holder.mRl.setVisibility(View.VISIBLE);
			} else {
				holder.mRl.setVisibility(View.GONE);
			}
			mLastPosition = -1;
		} else {
			holder.mRl.setVisibility(View.GONE);
		}
		HashMap<String, Object> hashData = getItem(index);
		// A missing "text" or "translation" key throws a NullPointerException here.
		holder.mTvText.setText(hashData.get("text").toString());
		holder.mTvTranslation.setText(hashData.get("translation").toString());

		// Only the exact string "Y" shows the collected icon; any other value shows the plain one.
		if(hashData.get("collected").toString().equals("Y")){
			holder.mIbtnCollect.setBackgroundResource(R.drawable.interpret_iscollect);
		}
		else{
			holder.mIbtnCollect.setBackgroundResource(R.drawable.interpret_collect);
		}

		// Handlers are re-set on each bind, so a recycled view reports its current position, not
		// the one it was first built for.
		final int position = index;
		// The text and its play button both call onPlayerTextClick, just as the translation and
		// its button both call onPlayerTranslationClick.
		holder.mTvText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTextClick(position);
				}
			}
		});

		holder.mTvTranslation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTranslationClick(position);
				}

			}
		});

		holder.mBtnPlayerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTextClick(position);
				}
			}
		});

		holder.mBtnPlayerTranslation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayerTranslationClick(position);
				}
			}
		});

		holder.mIbtnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCopyClick(position);
				}
			}
		});

		holder.mIbtnTranspond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTranspondClick(position);
				}

			}
		});

		// The icon is not changed here; it only updates once the row's "collected" value changes
		// and the row is bound again.
		holder.mIbtnCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (mListener != null) {
						mListener.onCollectClick(position);
					}

			}
		});

		holder.mIbtnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeleteClick(position);
				}
			}
		});

		holder.mIbtnOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onOtherClick(position);
				}
			}
		});

		holder.mIbtnFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFullScreenClick(position);
				}
			}
		});

		// tv_translation
		holder.mTvTranslation.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onItemLongClick(position);
				}
				// Returning true consumes the long press, so the click does not also fire on
				// release.
				return true;
			}
		});
		// tv_text
		holder.mTvText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onItemLongClick(position);
				}
				return true;
			}
		});
		// view
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onItemLongClick(position);
				}
				return true;
			}
		});

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return view;
	}

	/**
	 * Only stores the position; the panel changes when the list re-binds that row, for example
	 * after notifyDataSetChanged.
	 */
	public void changeImageVisible(int index) {
		mLastPosition = index;
	}

	/**
	 * Caches the child views found in one inflated item so recycled views skip repeated
	 * findViewById lookups.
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
