package commonbase.ui.fragment;

import com.norbenia.projectframe.base.ProjectFragment;
import com.umeng.a.b_2;

/**
 * 所有 Fragment 的基类。
 */
public abstract class BaseFragment extends ProjectFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Keyed by the concrete subclass name; onPause below passes the same key.
		b_2.a(getClass().getName());// 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		b_2.b(getClass().getName());
	}
}
