package com.pelronor.hybird.md.engine.window;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	protected MDActivity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (MDActivity) context;
	}
}
