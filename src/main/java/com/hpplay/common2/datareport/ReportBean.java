package com.hpplay.common2.datareport;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;

/**
 * One report: its request, an optional result listener and the encryption version it declares.
 */
public class ReportBean {
    public AsyncHttpParameter httpParameter;
    public AsyncHttpRequestListener listener;
    public String encryptVersion;
}
