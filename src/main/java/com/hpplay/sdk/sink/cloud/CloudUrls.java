/*
 * Static registry of cloud endpoints, built in layers. applyDomain stores a plan, sets the auth
 * domain, builds every service host with host(), then calls applyUrls for the request URLs and
 * reloadCibnUrl for the two cibn URLs. refreshUrls and refresh depend on imRoot and serverUrl, so
 * they must run again whenever those fields change. The static initializer calls applyDomain(0),
 * so every URL is built before first use. A host field that is assigned directly changes the
 * derived URLs only after applyUrls runs again.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * All cloud service URLs. The service hosts (lower-case fields) come from the auth reply's
 * serv_list (AuthSDK.applyServList); the request URLs (upper-case fields) are derived from them by
 * applyUrls. Hosts are placeholders under castsink.example; domain plan 0 is the release set,
 * any other plan the test set.
 */
public class CloudUrls {
    private static final String TAG = "CloudUrls";
    /**
     * Read by host and initDomain; 0 selects the release hosts and any other value the test hosts.
     */
    private static int domainPlan = 0;

    /**
     * Auth base URL, written by initDomain.
     */
    public static String domain;

    public static String reportUrl;
    public static String gslbUrl;
    public static String imdnsUrl;
    public static String fixUrl;
    public static String adEngineUrl;
    public static String confUrl;
    public static String pinUrl;
    public static String shortUrl;
    public static String vipAuthUrl;
    public static String tvAppUrl;
    public static String logReportUrl;
    public static String cibnUrl;
    /**
     * IM root from the lookup; while it is empty, IM_URL falls back to gslbUrl.
     */
    public static String imRoot;
    /** conference server set by the app (option 26), without a trailing "/" */
    public static String serverUrl;
    public static String conferenceServerUrl;
    public static String sDirectionQrUrl;

    public static String EVENT_URL;
    public static String LOGIN_URL;
    public static String LOGOUT_URL;
    public static String CONNECT_URL;
    public static String MIRROR_URL;
    public static String PUSH_URL;
    public static String MIRROR_ALIVE_URL;
    public static String DATA_REPORT_URL;
    public static String AD_URL;
    public static String SUB_AD_URL;
    public static String GSLB_URL;
    public static String IM_URL;
    public static String imRootUrl;
    public static String FIX_UPDATE_URL;
    public static String UPGRADE_URL;
    public static String AD_REQUEST_URL;
    public static String INTERACTION_AD_URL;
    public static String adSceneUrl;
    public static String CONFIG_URL;
    public static String PCFG_URL;
    public static String playerConfigUrl;
    public static String sdkConfigUrl;
    public static String logoUrl;
    public static String qrUrl;
    public static String RES_POSITION_URL;
    public static String VIDEO_SOURCE_URL;
    public static String PIN_CODE_URL;
    public static String SHORT_URL;
    public static String MINI_PROGRAM_SHORT_URL;
    public static String SOURCE_TEM_AUTH_URL;
    public static String LOG_UPLOAD_URL;
    public static String CIBN_AUTH_URL;
    public static String SERVER_AUTH_URL;
    public static String HPPLAY_AUTH_URL;

    static {
        applyDomain(0);
    }

    private static String host(String service) {
        return "http://" + service + (domainPlan == 0 ? "" : ".test") + ".castsink.example";
    }

    /** The auth URL: the host BuildConfig AUTH_DOMAIN for the release plan. */
    public static void initDomain() {
        // A non-zero plan uses the test auth host plus its fixed query path; plan 0 takes the
        // domain from BuildConfigSupport.
        domain = domainPlan == 0 ? BuildConfigSupport.getAuthDomain() : host("sdkauth") + "/Author/TVAuthor/?";
        SinkLog.i(TAG, "initDomain " + domain);
    }

    /** Switches every host to the given plan and rebuilds the URLs; cached hosts are dropped. */
    public static void applyDomain(Integer plan) {
        // A null plan counts as 0.
        domainPlan = plan == null ? 0 : plan;
        initDomain();
        reportUrl = host("rp");
        gslbUrl = host("gslb");
        imdnsUrl = host("imdns");
        fixUrl = host("fix");
        adEngineUrl = host("adeng");
        confUrl = host("conf");
        pinUrl = host("pin");
        shortUrl = host("t");
        vipAuthUrl = host("vipauth");
        tvAppUrl = host("tvapp");
        logReportUrl = host("log");
        cibnUrl = host("cibn");
        // The hosts must be assigned before applyUrls and reloadCibnUrl read them; called earlier,
        // those methods would keep the old hosts.
        applyUrls();
        reloadCibnUrl();
    }

    /** Derives the request URLs from the current service hosts. */
    public static void applyUrls() {
        EVENT_URL = reportUrl + "/e";
        LOGIN_URL = reportUrl + "/login";
        LOGOUT_URL = reportUrl + "/logout";
        CONNECT_URL = reportUrl + "/conn";
        MIRROR_URL = reportUrl + "/mirror";
        PUSH_URL = reportUrl + "/push";
        MIRROR_ALIVE_URL = reportUrl + "/alive";
        // DATA_REPORT_URL is the bare report host, with no path.
        DATA_REPORT_URL = reportUrl;
        AD_URL = reportUrl + "/ad";
        SUB_AD_URL = reportUrl + "/subad";
        GSLB_URL = gslbUrl;
        imRootUrl = imdnsUrl + "/imroot";
        FIX_UPDATE_URL = fixUrl;
        UPGRADE_URL = fixUrl + "/upgrade";
        AD_REQUEST_URL = adEngineUrl + "/clist";
        INTERACTION_AD_URL = adEngineUrl + "/interaction";
        adSceneUrl = adEngineUrl + "/scene";
        CONFIG_URL = confUrl;
        PCFG_URL = confUrl + "/pcfg";
        playerConfigUrl = confUrl + "/player";
        sdkConfigUrl = confUrl + "/sdkconfig";
        // logoUrl and VIDEO_SOURCE_URL end in "?", so callers append the query string directly.
        logoUrl = confUrl + "/api?";
        qrUrl = confUrl + "/qr";
        RES_POSITION_URL = confUrl + "/respos";
        VIDEO_SOURCE_URL = confUrl + "/source?";
        PIN_CODE_URL = pinUrl + "/code";
        SHORT_URL = shortUrl + "/short";
        MINI_PROGRAM_SHORT_URL = shortUrl + "/mini";
        SOURCE_TEM_AUTH_URL = vipAuthUrl + "/temauth";
        HPPLAY_AUTH_URL = vipAuthUrl + "/cast";
        LOG_UPLOAD_URL = logReportUrl + "/upload";
        // Ending with refreshUrls keeps IM_URL in step with a new gslbUrl when no imRoot is set.
        refreshUrls();
    }

    /** CIBN control URLs, from the cibn_Bk switch URL when the cloud gives one. */
    public static void reloadCibnUrl() {
        // Built from cibnUrl as it stands at call time; both URLs end in "?" so that query strings
        // can be appended.
        CIBN_AUTH_URL = cibnUrl + "/content/auth?";
        SERVER_AUTH_URL = cibnUrl + "/server/auth?";
    }

    /** URLs that hang on the IM server found by the IM root lookup. */
    public static void refreshUrls() {
        // Example: with imRoot null or "", IM_URL equals gslbUrl; otherwise IM_URL is imRoot
        // exactly as stored.
        IM_URL = TextUtils.isEmpty(imRoot) ? gslbUrl : imRoot;
    }

    /** Conference server from the app option; empty when the app cleared it. */
    public static void refresh() {
        // "/conference" is appended directly, so serverUrl "S" gives "S/conference". An empty or
        // null serverUrl yields null.
        conferenceServerUrl = TextUtils.isEmpty(serverUrl) ? null : serverUrl + "/conference";
        SinkLog.i(TAG, "refresh conferenceServerUrl " + conferenceServerUrl);
    }
}
