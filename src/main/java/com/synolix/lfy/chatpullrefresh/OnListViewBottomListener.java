package com.synolix.lfy.chatpullrefresh;

/**
 * Implementers return true when the list view is scrolled to its bottom.
 */
public interface OnListViewBottomListener {
		/**
		 * 类描述： 用户判断当前 listview 是否到底
		 */
		public boolean getIsListViewToBottom();

}
