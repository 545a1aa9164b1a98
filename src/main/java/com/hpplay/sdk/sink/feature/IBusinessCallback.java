/*
 * Business callback whose onActionEvent takes an ACTION_ code and message; the LOGOUT_ codes
 * classify logouts.
 */
package com.hpplay.sdk.sink.feature;

//商业合作
public interface IBusinessCallback {
    int LOGOUT_DEFAULT = 0;
    int LOGOUT_KICK = 1;//被踢和账号异常
    int LOGOUT_FREEZE = 2;//被冻结

    int ACTION_AUTHORIZED = 1;
    int ACTION_VIP_AUTH = 2;


    void onActionEvent(int action, String msg);
}
