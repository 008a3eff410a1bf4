/*
 * Asks the user to confirm deleting a group, then sends the delete request for the given group id.
 * If the result is not success, the server's message is shown as a toast; a successful delete
 * shows nothing. The listener passed to the constructor is not kept.
 */
package com.welnetra.common.devicectrl;

import android.app.Activity;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;

public class DeleteGroupDialog {
    public interface Listener<T> {

    }

    public DeleteGroupDialog(Listener listener) {

    }

    public void showDeleteConfirm(Activity activity, String groupId) {
        DialogHelper.getInstance().showConfirmMessage(activity,
                activity.getResources().getString(R.string.delete_group),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure), false,
                buttonType -> {
                    // Only the right-hand button, labelled with the confirm string, proceeds; the
                    // cancel button does nothing.
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        onDeleteConfirmed(activity, groupId);
                    }
                });
    }
    /** Deletes the group on the server with the request EditSceneActivity deletes a group with. */
    private void onDeleteConfirmed(Activity activity, String groupId) {
        ApiClient.getInstance().fetchItem("DeleteGroupDialog", groupId, entity ->
                ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (resultCode != ApiResult.ResultCode.SUCCESS) {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

}
