/*
 * Serves a list of patch ads. start either hands back the first ad at once, or downloads every
 * playlist and joins them, then passes the joined ad to the result listener. createController
 * builds a combined video controller whose remaining time leaves out the first ad. onPatch adds up
 * progress ticks to find when each later ad begins, then reports that ad to the data report and to
 * its show URLs. Every other call depends on start, which fills ads, listener and infos.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.CombineVideoADController;
import com.hpplay.sdk.sink.business.ads.m3u8.AdFileInfo;
import com.hpplay.sdk.sink.business.ads.m3u8.ConcatListener;
import com.hpplay.sdk.sink.business.ads.m3u8.DownloadListener;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Concatenator;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Downloader;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Video ads of one kind are fetched and joined into one playlist that plays as a single ad. The
 * controller reports the first ad; each later ad is reported when playback reaches it.
 */
public class CombinePatchDispatcher extends PatchDispatcher implements DownloadListener, ConcatListener {
    private final String TAG = "AD_CombinePatch";
    private final OutParameters parameters;
    private final int adPosition;
    /**
     * Set by start and read again when the download finishes.
     */
    private List<ADBean.DataBean> ads;
    private PatchResultListener listener;
    // Taken before joining, which rewrites the first ad.
    private final List<ADInfo> infos = new ArrayList<>();
    /**
     * Milliseconds of joined playback counted so far.
     */
    private int elapsed;
    /**
     * Index in infos of the ad now playing. It starts at 0 because the controller itself reports
     * the first ad.
     */
    private int current;

    public CombinePatchDispatcher(Context context, OutParameters parameters, int adPosition) {
        super(context);
        this.parameters = parameters;
        this.adPosition = adPosition;
    }

    @Override
    public void start(List<ADBean.DataBean> ads, PatchResultListener listener) {
        this.ads = ads;
        this.listener = listener;
        // Only video playlists can be joined; other ads show the first one alone.
        if (ads.get(0).t != 2) {
            listener.onResult(ads.get(0));
            return;
        }
        List<AdFileInfo> files = new ArrayList<>();
        // infos keeps each ad's own duration, which createController and endOf read.
        for (ADBean.DataBean ad : ads) {
            infos.add(ADPresenter.createADInfo(ad));
            files.add(new AdFileInfo(ad.surl, ad.md5));
        }
        M3U8Downloader downloader = new M3U8Downloader();
        downloader.setListener(this);
        // This object is the download listener, so onDownloadFinish continues the flow.
        downloader.downloadM3U8Files(files);
    }

    @Override
    public void onDownloadFinish(boolean valid) {
        SinkLog.i(TAG, "onDownloadFinish valid: " + valid);
        if (valid) {
            M3U8Concatenator concatenator = new M3U8Concatenator();
            concatenator.setListener(this);
            concatenator.concatM3U8Files(ads);
        } else {
            // A failed download falls back to the first ad alone, through the same result path as
            // a joined ad.
            onConcat(ads.get(0));
        }
    }

    @Override
    public void onConcat(ADBean.DataBean ad) {
        // The listener receives either the joined ad or the first ad here.
        listener.onResult(ad);
    }

    /**
     * Progress is reported once the first ad is over, so the countdown starts reporting when
     * only the later ads remain.
     */
    @Override
    public BaseADController createController(ADInfo info) {
        if (info.mediaType != 2) {
            return super.createController(info);
        }
        CombineVideoADController controller = new CombineVideoADController(context);
        // If the joined ad lasts 30000 ms and the first ad 15000 ms, the controller gets 15000 ms
        // to count down.
        controller.setRemainingDuration(info.duration - infos.get(0).duration);
        return controller;
    }

    @Override
    public void onPatch(BaseADController controller, int patch) {
        // Negative ticks are ignored and change neither elapsed nor current.
        if (patch < 0) {
            return;
        }
        // Each tick adds patch times 1000 to the milliseconds counted.
        elapsed += patch * 1000;
        // One tick can move past several ads, and the loop never goes beyond the last one. With
        // ads of 15000, 10000 and 5000 ms: at 15000 elapsed, endOf(0) is 15000, so ad 1 is
        // reported; at 25000, endOf(1) is 25000, so ad 2 follows.
        while (current + 1 < infos.size() && elapsed >= endOf(current)) {
            current++;
            ADInfo info = infos.get(current);
            SinkLog.i(TAG, "onPatch ad " + current + " starts at " + elapsed);
            SinkDataReport.getInstance().reportMainAdShown(parameters, info.ads, adPosition + "", info.creativeId, info.creativeInfo, true, "", info.interactive, null);
            // An ad without show URLs is still reported to the data report above.
            if (info.showReportUrls != null) {
                for (String url : info.showReportUrls) {
                    ADRequest.reportShowAD(context, info, url);
                }
            }
        }
    }

    /**
     * Sums the durations of ads 0 through index, giving the time the ad at index ends. The sum is
     * recomputed on every call.
     */
    private int endOf(int index) {
        int end = 0;
        for (int i = 0; i <= index; i++) {
            end += infos.get(i).duration;
        }
        return end;
    }
}
