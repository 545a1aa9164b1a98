/*
 * Bridges server commands to the app: the bean is wrapped in a TelecontrolDevice, handed to the
 * session's callback, and any answer is copied back; subclasses supply onChangeServerPort.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Hands each command to the app's telecontrol callback (option 393299) and takes its answer; the
 * owner is told when the server had to move to another port.
 */
public abstract class TelecontrolProcessor implements TelecontrolListener {

    public abstract void onChangeServerPort(int port);

    @Override
    public void onExecuteAction(TelecontrolBean bean) {
        ITelecontrolCallBack callBack = Session.getInstance().telecontrolCallBack;
        // Without a registered callback the bean is left unanswered, and MsgSendTask still sends
        // it.
        if (callBack == null) {
            SinkLog.w("Telecontrol", "onExecuteAction no callback, msgType: " + bean.msgType);
            return;
        }
        TelecontrolDevice device = new TelecontrolDevice(bean.msgType, bean.in);
        device.sendType = bean.sendType;
        // Carrying the bean lets the app write bean.out itself.
        device.setControlBean(bean);
        callBack.onTelecontrolCallBack(device);
        // The app may answer in the device or in the bean it carries.
        if (bean.out == null) {
            // An answer already in bean.out wins; device.out is used only when bean.out is still
            // null.
            bean.out = device.out;
        }
    }
}
