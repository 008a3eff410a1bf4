package commonbase.ui.fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有 Fragment 的基类。
 */
public abstract class BaseFragment extends com.welnetra.common.ui.fragment.BaseFragment {

	@Override
	protected void initViews() {
		initView();
	}

	/** The older fragments' name for initViews. */
	protected void initView() {
	}

	/** The older fragments' hook to load their data again (after a log-in). */
	protected void refreshData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keyed by the concrete subclass name; onPause below passes the same key.
		MobclickAgent.onPageStart(getClass().getName());// 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
}
