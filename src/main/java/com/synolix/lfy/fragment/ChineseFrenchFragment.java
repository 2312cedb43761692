/*
 * Fragment that only inflates the fragment_chinese_french layout and adds no behaviour of its own.
 */
package com.synolix.lfy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolix.lfy.R;

public class ChineseFrenchFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chinese_french, container, false);
	}
}
