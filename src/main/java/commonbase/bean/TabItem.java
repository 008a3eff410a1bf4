package commonbase.bean;

import commonbase.ui.fragment.BaseFragment;

/** One tab of a tabbed page: its title and its page. */
public class TabItem {
    private String title;
    private BaseFragment baseFragment;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public BaseFragment getBaseFragment() { return baseFragment; }

    public void setBaseFragment(BaseFragment baseFragment) { this.baseFragment = baseFragment; }
}
