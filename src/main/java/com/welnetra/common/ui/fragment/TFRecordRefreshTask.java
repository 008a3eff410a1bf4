package com.welnetra.common.ui.fragment;

import com.welnetra.common.db.DevicePwdDao;

/**
 * Stores the fragment's device password: updates the existing record for this camera, or saves a
 * new one with flag 0.
 */
class TFRecordRefreshTask implements Runnable {
    final TFRecordFragment fragment;

    TFRecordRefreshTask(TFRecordFragment tfRecordFragment) {
        fragment = tfRecordFragment;
    }

    @Override
    public void run() {
        if (fragment.deviceDao.exists(fragment.camera.getCameraId()))
        {
            DevicePwdDao devicepwddao = fragment.deviceDao;
            String s = fragment.camera.getCameraId();
            String s1 = fragment.devicePwd;
            String s2;
            // Shared cameras set isFirstColumn to "0"; the others set isChangePwdColumn to "0".
            if ("1".equals(fragment.camera.getShare()))
                s2 = fragment.deviceDao.isFirstColumn;
            else
                s2 = fragment.deviceDao.isChangePwdColumn;
            "1".equals(fragment.camera.getShare());
            devicepwddao.updatePwd(s, s1, s2, "0");
            return;
        } else {
            DevicePwdDao devicepwddao1 = fragment.deviceDao;
            String s3;
            // Only RA2 cameras store their station id; the others save an empty string.
            if ("RA2".equals(fragment.camera.getTypeId()))
                s3 = fragment.camera.getStationId();
            else
                s3 = "";
            devicepwddao1.save(s3, fragment.camera.getCameraId(), fragment.devicePwd, 0);
            return;
        }
    }
}
