/*
 * Runs a pre-id check against a remote service once the server has started. If a pre-id is saved
 * in preferences, it sends a blacklist request, and also a bind request unless the saved bind
 * status is already 1. Both URLs come from buildRequestUrl, which signs the query with an MD5 hex
 * digest. Each request goes to the shared AsyncManager with a listener that holds this instance.
 * The preId field is set in onServerStarted, so both request builders depend on that call running
 * first.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthPreId {
    private static final String TAG = "AuthPreId";
    static int HTTP_OK = 200;
    private static int HTTP_BAD_REQUEST = 400;
    static int HTTP_FORBIDDEN = 403;
    /**
     * Starts empty and is filled from preferences in onServerStarted; its value is part of both
     * the query and the signature.
     */
    private String preId = "";
    private Context context;
    private Session session;
    Preference preference;
    /**
     * The task handles are kept so that a repeated request cancels the one still in flight,
     * leaving at most one of each kind.
     */
    AsyncTask<String, Integer, String> blacklistTask;
    AsyncTask<String, Integer, String> bindTask;

    public AuthPreId(Context context) {
        this.context = context;
        session = Session.getInstance();
        preference = Preference.getInstance();
    }

    public void onServerStarted() {
        preId = preference.getPreId();
        SinkLog.i(TAG, "checkAuthPreId mPreId:" + preId);
        // With no saved pre-id, no request of either kind is sent.
        if (!TextUtils.isEmpty(preId)) {
            requestBlacklist();
            requestBind();
        }
    }

    private void requestBind() {
        // A saved status of 1 skips the bind call entirely; any other value triggers a new one.
        if (preference.getBindStatus() != 1) {
            if (bindTask != null)
                bindTask.cancel(true);
            String requestUrl = buildRequestUrl("bind");
            AsyncHttpParameter inParameter = new AsyncHttpParameter(requestUrl, null);
            AuthPreIdListener asyncListener = new AuthPreIdListener(this);
            bindTask = AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
        }
    }

    private void requestBlacklist() {
        if (blacklistTask != null)
            blacklistTask.cancel(true);
        String requestUrl = buildRequestUrl("blacklist");
        AsyncHttpParameter inParameter = new AsyncHttpParameter(requestUrl, null);
        BlacklistCheckListener asyncListener = new BlacklistCheckListener(this);
        blacklistTask = AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    private String buildRequestUrl(String action) {
        String s = "";
        if (session != null)
            s = session.getModel();
        String model = s;
        // The same unique MAC value is sent twice, as both the mac and cpuid parameters.
        String cpuId = MacAddressUtil.getUniqueMac(context);
        String id = session.getUid(context);
        // The millisecond timestamp is sent in clear and also signed, so each call produces a
        // different signature.
        String t = "" + System.currentTimeMillis();
        // The signature covers model, MAC, uid, pre-id and timestamp concatenated in that order,
        // with no separators.
        String sing = md5Hex(model + cpuId + id + preId + t);
        StringBuilder builder = new StringBuilder();
        builder.append("https://license.castsink.example/dongle/" + action + "?");
        builder.append("&role=" + model + "");
        builder.append("&mac=" + cpuId + "");
        builder.append("&id=" + id);
        builder.append("&preid=" + preId);
        builder.append("&t=" + t);
        builder.append("&sign=" + sing);
        builder.append("&cpuid=" + cpuId);
        return builder.toString();
    }


    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of src, or null if the digest or encoding
     * is unavailable.
     */
    private String md5Hex(String src) {
        String str = null;
        byte[] dg;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            dg = md.digest(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
            return str;
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
            return str;
        }
        StringBuilder hexString = new StringBuilder(2 * dg.length);
        for (byte b : dg) {
            // Integer.toHexString drops leading zeros, so single-digit bytes are padded: a byte of
            // 5 becomes "05", and -1 masks to 255 and becomes "ff".
            if ((b & 0xFF) < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & b));
        }
        str = hexString.toString();
        return str;
    }



}
