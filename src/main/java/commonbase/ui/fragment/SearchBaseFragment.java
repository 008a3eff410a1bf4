package commonbase.ui.fragment;

/**
 * 搜索界面使用的Fragment基类。
 */
public abstract class SearchBaseFragment extends BaseFragment {
}
