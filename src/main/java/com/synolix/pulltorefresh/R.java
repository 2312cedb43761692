package com.synolix.pulltorefresh;

/**
 * 
 * 作用： pulltorefresh 库内使用的资源id
 *
 */
public final class R {
	public static final class anim {
		public static final int update_loading_progressbar_anim = 0x7f040013;
	}

	public static final class drawable {
		public static final int default_ptr_rotate = 0x7f02009b;
		public static final int ic_launcher = 0x7f0200e2;
		public static final int xsearch_loading = 0x7f0201bc;
		public static final int xsearch_msg_pull_arrow_down = 0x7f0201bd;
	}

	public static final class id {
		public static final int pull_to_load_footer_content = 0x7f0a01a4;
		public static final int pull_to_load_footer_hint_textview = 0x7f0a01a6;
		public static final int pull_to_load_footer_progressbar = 0x7f0a01a5;
		public static final int pull_to_load_image = 0x7f0a01b0;
		public static final int pull_to_load_progress = 0x7f0a01af;
		public static final int pull_to_load_text = 0x7f0a01b1;
		public static final int pull_to_refresh_header = 0x7f0a01ae;
		public static final int pull_to_refresh_header_arrow = 0x7f0a01ac;
		public static final int pull_to_refresh_header_content = 0x7f0a01a7;
		public static final int pull_to_refresh_header_hint_textview = 0x7f0a01a9;
		public static final int pull_to_refresh_header_progressbar = 0x7f0a01ad;
		public static final int pull_to_refresh_header_text = 0x7f0a01a8;
		public static final int pull_to_refresh_header_time = 0x7f0a01ab;
		public static final int pull_to_refresh_image = 0x7f0a01b3;
		public static final int pull_to_refresh_last_update_time_text = 0x7f0a01aa;
		public static final int pull_to_refresh_progress = 0x7f0a01b2;
		public static final int pull_to_refresh_text = 0x7f0a01b4;
		public static final int pull_to_refresh_updated_at = 0x7f0a01b5;
	}

	public static final class layout {
		public static final int pull_to_load_footer = 0x7f03005f;
		public static final int pull_to_refresh_header = 0x7f030060;
		public static final int pull_to_refresh_header2 = 0x7f030061;
		public static final int refresh_footer = 0x7f030062;
		public static final int refresh_header = 0x7f030063;
	}

	public static final class string {
		public static final int lib_name = 0x7f0c010b;
		public static final int loading = 0x7f0c010d;
		public static final int picture_image_loading = 0x7f0c0148;
		public static final int picture_load_image_failed = 0x7f0c0149;
		public static final int pull_to_refresh_footer_hint_ready = 0x7f0c015d;
		public static final int pull_to_refresh_footer_pull_label = 0x7f0c015e;
		public static final int pull_to_refresh_footer_refreshing_label = 0x7f0c015f;
		public static final int pull_to_refresh_footer_release_label = 0x7f0c0160;
		public static final int pull_to_refresh_header_hint_loading = 0x7f0c0161;
		public static final int pull_to_refresh_header_hint_normal = 0x7f0c0162;
		public static final int pull_to_refresh_header_hint_normal2 = 0x7f0c0163;
		public static final int pull_to_refresh_header_hint_ready = 0x7f0c0164;
		public static final int pull_to_refresh_header_last_time = 0x7f0c0165;
		public static final int pull_to_refresh_network_error = 0x7f0c0166;
		public static final int pull_to_refresh_no_data = 0x7f0c0167;
		public static final int pull_to_refresh_no_more_data = 0x7f0c0168;
		public static final int pull_to_refresh_pull_label = 0x7f0c0169;
		public static final int pull_to_refresh_refreshing_label = 0x7f0c016a;
		public static final int pull_to_refresh_refreshing_label2 = 0x7f0c016b;
		public static final int pull_to_refresh_release_label = 0x7f0c016c;
		public static final int pushmsg_center_load_more_ongoing_text = 0x7f0c016e;
		public static final int pushmsg_center_no_more_msg = 0x7f0c016f;
		public static final int pushmsg_center_pull_down_text = 0x7f0c0170;
		public static final int pushmsg_center_pull_down_update_time = 0x7f0c0171;
		public static final int pushmsg_center_pull_release_text = 0x7f0c0172;
		public static final int pushmsg_center_pull_up_text = 0x7f0c0173;
		public static final int xsearch_loading = 0x7f0c0218;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070001;
		public static final int AppTheme = 0x7f07000b;
	}
}
