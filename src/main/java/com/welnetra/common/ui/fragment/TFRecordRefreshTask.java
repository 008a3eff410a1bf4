/*
 * Stores the fragment's current device password in its DevicePwdDao. If a record for the camera id
 * exists, it is updated; otherwise a new record is inserted. The camera, password and DAO are read
 * from the TFRecordFragment at run time, so they must already be set when run is called.
 */
package com.welnetra.common.ui.fragment;

import com.welnetra.common.db.DevicePwdDao;

class TFRecordRefreshTask implements Runnable {
    final TFRecordFragment fragment;

    TFRecordRefreshTask(TFRecordFragment tfRecordFragment) {
        fragment = tfRecordFragment;
    }

    @Override
    public void run() {
        if (fragment.deviceDao.exists(fragment.camera.getCameraId()))
        {
            DevicePwdDao devicePwdDao = fragment.deviceDao;
            String deviceId = fragment.camera.getCameraId();
            String pwd = fragment.devicePwd;
            String column;
            // For a shared camera (share equal to "1") the update targets the DAO's isFirstColumn,
            // otherwise isChangePwdColumn. Either way, that column is written as "0" along with
            // the password.
            if ("1".equals(fragment.camera.getShare()))
                column = fragment.deviceDao.isFirstColumn;
            else
                column = fragment.deviceDao.isChangePwdColumn;
            "1".equals(fragment.camera.getShare());
            devicePwdDao.updatePwd(deviceId, pwd, column, "0");
            return;
        } else {
            DevicePwdDao devicePwdDao = fragment.deviceDao;
            String stationId;
            // Only RA2 devices store their station id with the new record; any other type stores
            // an empty string. The record's flag starts at 0.
            if ("RA2".equals(fragment.camera.getTypeId()))
                stationId = fragment.camera.getStationId();
            else
                stationId = "";
            devicePwdDao.save(stationId, fragment.camera.getCameraId(), fragment.devicePwd, 0);
            return;
        }
    }
}
