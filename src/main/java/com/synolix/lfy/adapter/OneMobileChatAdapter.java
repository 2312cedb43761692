/*
 * Shows a two-sided chat list of maps with "from", "text" and "translation", followed by one extra
 * fixed trailing row. Each message row is a left layout when "from" is "left" and a right layout
 * otherwise. Its editable text, translation, play icon and submit icon report the row position to
 * a OneMobileChatAdapterListener. setIvTraVisible picks one row to show its submit icon and take
 * focus with the cursor at the end of its text; this applies on that row's next bind.
 */
package com.synolix.lfy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility") public class OneMobileChatAdapter extends BaseAdapter {

	/**
	 * May be null. Each handler checks it before calling.
	 */
	OneMobileChatAdapterListener mListener;

	private ArrayList<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * View type ids. They must stay within 0..getViewTypeCount()-1: 0 for "left" rows, 1 for any
	 * other "from" value, and 2 for the trailing row.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;

    /**
     * Row in edit state. -1 means no row shows its submit icon.
     */
    private int mEditPosition = -1;

	public OneMobileChatAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * adpter的listener
	 */
	public interface OneMobileChatAdapterListener {
		void onItemClick(int position);
		
		void onSubmitClick(int position);
		
		void TextChangedListener(int position);
		
		void onTouchClick(int position);
		
		void onPlayer(int position);
	}
	
	public void setAdapterListener(OneMobileChatAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// One more than the message count, for the trailing row; an empty list still shows that
		// row.
		return mList.size()+1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		// Valid only below mList.size(). The trailing row's index equals the size, so callers
		// check the position before calling this.
		return mList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: 3 messages give getCount 4. Positions 0 to 2 are typed by "from", and position
		// 3 is TYPE_3 without touching the list.
		if(position<getCount()-1){
			return getItem(position).get("from").toString().equals("left")?TYPE_1:TYPE_2;
		}else{
			return TYPE_3;
		}
	}

	
// 三种布局放在ListView的getview方法里，拿到holder。实现不同的item样式。
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
    public class ViewHolder1 {
    	EditText mEdtText;
	    TextView mTvTextTranslate;
	    ImageView mIvPlayer;
	    ImageView mIvTra;
    }

    public class ViewHolder2 {
    	EditText mEdtText;
	    TextView mTvTextTranslate;
	    ImageView mIvPlayer;
	    ImageView mIvTra;
    }
    
    public class ViewHolder3 {
    	
		
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int trailingRow = getCount() - 1;
		int type = getItemViewType(position);
		if (position< trailingRow) {
			final HashMap<String, Object> item = getItem(position);
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			// A recycled view is only offered for a row of the same view type, so the tag cast in
			// the else branch matches the holder class created here.
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					holder1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.item_left_listitem_one_mobile_activity, null);
					holder1.mEdtText = (EditText) convertView.findViewById(R.id.tv_text);
					holder1.mTvTextTranslate = (TextView) convertView.findViewById(R.id.tv_text_translate);
					holder1.mIvPlayer = (ImageView) convertView.findViewById(R.id.iv_player_translation);
					holder1.mIvTra = (ImageView) convertView.findViewById(R.id.iv_submit);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					holder2 = new ViewHolder2();
					convertView= mInflater.inflate(R.layout.item_right_listitem_one_mobile_activity, null);
					holder2.mEdtText= (EditText) convertView.findViewById(R.id.tv_text);
					holder2.mTvTextTranslate = (TextView) convertView.findViewById(R.id.tv_text_translate);
					holder2.mIvPlayer = (ImageView) convertView.findViewById(R.id.iv_player_translation);
					holder2.mIvTra = (ImageView) convertView.findViewById(R.id.iv_submit);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_1:
				holder1.mEdtText.setText(item.get("text").toString());
				holder1.mTvTextTranslate.setText(item.get("translation").toString());
				// Only the edit row shows the submit icon and requests focus, with the cursor
				// moved to the end. Other rows use INVISIBLE, which keeps the icon's space in the
				// layout.
				if(mEditPosition == position){
				holder1.mIvTra.setVisibility(View.VISIBLE);
				holder1.mEdtText.setFocusable(true);
				holder1.mEdtText.requestFocus();
				holder1.mEdtText.setSelection(holder1.mEdtText.getText().length());
				}else{
					holder1.mIvTra.setVisibility(View.INVISIBLE);
				}
				// Both the play icon and the translation text report onPlayer for this row.
				holder1.mIvPlayer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        	
			            if(mListener!=null) {
			            	mListener.onPlayer(position);
			            }
					}
				});
				
				holder1.mTvTextTranslate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        	
			            if(mListener!=null) {
			            	mListener.onPlayer(position);
			            }
					}
				});
				holder1.mIvTra.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener!=null){
							mListener.onSubmitClick(position);
						}
					}
				});
				// Reports a finished tap on ACTION_UP. Returning false lets the EditText still
				// handle the touch itself, for cursor placement and focus.
				holder1.mEdtText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							if(mListener!=null){
								mListener.onTouchClick(position);
							}
						}
						return false;
					}
				});
				break;
			case TYPE_2:
				holder2.mEdtText.setText(item.get("text").toString());
				holder2.mTvTextTranslate.setText(item.get("translation").toString());
				if(mEditPosition == position){
					holder2.mIvTra.setVisibility(View.VISIBLE);
					holder2.mEdtText.setSelection(holder2.mEdtText.getText().length());
					holder2.mEdtText.setFocusable(true);
					holder2.mEdtText.requestFocus();
				}else{
					holder2.mIvTra.setVisibility(View.INVISIBLE);
				}
				
				holder2.mIvPlayer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        	
			            if(mListener!=null) {
			            	mListener.onPlayer(position);
			            }
					}
				});
				
				holder2.mTvTextTranslate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        	
			            if(mListener!=null) {
			            	mListener.onPlayer(position);
			            }
					}
				});
				holder2.mIvTra.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener!=null){
							mListener.onSubmitClick(position);
						}
					}
				});
				holder2.mEdtText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							if(mListener!=null){
								mListener.onTouchClick(position);
							}
						}
						return false;
					}
				});
				break;
			}
			// A tap on the row outside its child views reports onItemClick.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(mListener!=null){
						mListener.onItemClick(position);
					}
				}
			});
		} else {
			// The trailing row binds no data. ViewHolder3 is empty and only tags the inflated
			// view.
			Log.i("OneMobile", "holder3");
			if (convertView==null) {
				switch (type) {
					case TYPE_3:
						Log.i("OneMobile", "TYPE_3");
						ViewHolder3 holder3 = new ViewHolder3();
						convertView = mInflater.inflate(R.layout.item_last_listitem_one_mobile_activity, null);
						convertView.setTag(holder3);
						break;
				}
			}else {
				switch (type) {
				case TYPE_3:
					ViewHolder3 holder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Nothing in this adapter resets the value, so the row stays in edit state until this is
	 * called again, for example with -1. The change shows only when the rows are next bound.
	 */
	public void setIvTraVisible(int position) {
	    this.mEditPosition = position;
    }
}
