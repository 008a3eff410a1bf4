package mine.ui.activity;

import android.view.View;

import com.norbenia.projectframe.util.DeviceNotifier;

import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mine.R;

public class IDInfoActivity extends BaseActivity {
    private CommonNavBar navBar;
    @Override
    protected int setContentById() {
        return R.layout.activity_id_info;
    }

    /**
     * Shows the stored name and ID number. The "" + concatenation turns a missing preference into
     * the text "null".
     */
    @Override
    protected void initView() {
        navBar = (CommonNavBar)viewUtils.getView(R.id.commonBar);
        navBar.setTitle("身份信息");
        navBar.setType(NavBarType.DEFAULTWHITE);
        //姓名
        viewUtils.setText(R.id.ID_CardName,(CharSequence) (""+DeviceNotifier.getInstance(this).getString("true_name")));
        //身份证号
        viewUtils.setText(R.id.ID_CardNumber,(CharSequence) (""+DeviceNotifier.getInstance(this).getString("card_id")));

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
