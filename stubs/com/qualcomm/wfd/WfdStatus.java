// Stand-in for com.qualcomm.wfd.WfdStatus of the Qualcomm Wi-Fi Display system service (vendor code):
// the state of a WFD session, an ordinal of WfdEnums.SessionState.
package com.qualcomm.wfd;

public class WfdStatus {
    public int state;
}
