/*
 * Checks login and phone input in a fixed order. The first failing check shows a toast and returns
 * false; true is returned only when every check passes.
 */
package com.welnetra.common.util;

import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;

/**
 * 登录输入验证工具类
 */
public class LoginValidator {

    public static boolean validateLogin(String phone, String password) {
        // Emptiness is checked first so the format check only sees non-empty numbers. The password
        // is checked only after the phone number passes.
        if (PhoneUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return false;
        }
        if (!PhoneUtils.isMobileNumber(phone)) {
            ToastUtils.show("请输入正确手机号码");
            return false;
        }
        if (PhoneUtils.isEmpty(password)) {
            ToastUtils.show("请输入密码");
            return false;
        }
        return true;
    }

    public static boolean validatePhone(String phone) {
        if (PhoneUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空");
            return false;
        }
        if (!PhoneUtils.isMobileNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }
}
