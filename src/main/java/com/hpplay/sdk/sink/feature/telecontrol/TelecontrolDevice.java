/*
 * A TelecontrolBean that can also wrap a second TelecontrolBean through setControlBean.
 * getControlBean returns null until that call, and the wrapped bean is serialized with this one.
 */
package com.hpplay.sdk.sink.feature.telecontrol;

public class TelecontrolDevice extends TelecontrolBean {

    private TelecontrolBean mControlBean;

    public TelecontrolDevice(int msgType) {
        super(msgType);
    }

    public TelecontrolDevice(int msgType, String[] in) {
        super(msgType, in);
    }


    public TelecontrolBean getControlBean() {
        return mControlBean;
    }

    public void setControlBean(TelecontrolBean bean) {
        mControlBean = bean;
    }

}
