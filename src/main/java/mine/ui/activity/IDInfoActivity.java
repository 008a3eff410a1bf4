/*
 * Requests the user settings once while the view is built and fills two text views from the "name"
 * and "id_num" keys of the response map. A non-success code is shown as a toast and leaves both
 * fields as they were. No other loading or click handling happens.
 */
package mine.ui.activity;

import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;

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

    /** Shows the certified name and ID number, as the server's real-name info answers them. */
    @Override
    protected void initView() {
        navBar = (CommonNavBar)viewUtils.getView(R.id.commonBar);
        navBar.setTitle("身份信息");
        navBar.setType(NavBarType.DEFAULTWHITE);
        // The request tag is the literal class name. The response is handled in this nested lambda
        // instead of through onDateReturn.
        ApiClient.getInstance().fetchUserSettings("IDInfoActivity", entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (result != ResultCode.SUCCESS) {
                toast(result.getMessage());
                return;
            }
            //姓名
            viewUtils.setText(R.id.ID_CardName, MapUtils.getString(entity.getResultMap(), "name"));
            //身份证号
            viewUtils.setText(R.id.ID_CardNumber, MapUtils.getString(entity.getResultMap(), "id_num"));
        }));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
