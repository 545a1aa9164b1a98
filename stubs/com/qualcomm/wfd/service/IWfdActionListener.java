// Stand-in for com.qualcomm.wfd.service.IWfdActionListener of the Qualcomm Wi-Fi Display system
// service (vendor code): how a session reports its state changes and UIBC events to the client.
package com.qualcomm.wfd.service;

public interface IWfdActionListener {
    /**
     * @param newState ordinal of WfdEnums.SessionState
     */
    void onStateUpdate(int newState, int sessionId);

    /**
     * A UIBC input event was sent to the source; event is its action code.
     */
    void notifyEvent(int event, int sessionId);
}
