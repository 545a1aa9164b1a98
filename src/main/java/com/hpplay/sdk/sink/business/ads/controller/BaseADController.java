/*
 * Base view for every ad controller: it holds the ad record, the two listeners and shared text
 * styling, and leaves skipping to subclasses. A caller sets the record and the listeners, then
 * calls show, which reaches showAD; subclasses override showAD to load their content and report
 * start and end. release drops both listeners, so no notice reaches them after it.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.ADErrorCallback;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * A view that shows one ad record and reports its life to the listener (ad processes) or to the
 * control listener (electronic popups).
 */
public abstract class BaseADController extends RelativeLayout {

    /**
     * Callback used on the electronic popup path instead of ADErrorCallback; onADError has an
     * empty default, so implementers may ignore errors.
     */
    public interface ADControlListener {
        void onADStart(BaseADController controller);

        void onADEnd(BaseADController controller, int status);

        default void onADError(BaseADController controller, String errorCode) {
        }
    }

    // The same record under the names the controllers use.
    public ADInfo effectiveBean;
    public ADInfo adBean;
    protected ADErrorCallback listener;
    protected ADControlListener callback;

    public BaseADController(Context context) {
        super(context);
    }

    public void setEffectiveBean(ADInfo bean) {
        // Both fields always point at the same record, so code that reads either name sees the
        // latest one.
        effectiveBean = adBean = bean;
    }

    /**
     * Only for records made by ADPresenter.parseEffectiveBean, as the electronic popups are.
     */
    public EffectiveBean getEffectiveBean() {
        // The cast throws ClassCastException when the record is a plain ADInfo rather than an
        // EffectiveBean; a null record returns null.
        return (EffectiveBean) effectiveBean;
    }

    public ADInfo getADInfo() {
        return effectiveBean;
    }

    public ADInfo getInfo() {
        return effectiveBean;
    }

    public void setListener(ADErrorCallback listener) {
        this.listener = listener;
    }

    public void setADControlListener(ADControlListener listener) {
        callback = listener;
    }

    /**
     * Slot kind of the record: 1000 main, 1001 sub, -1 without a record.
     */
    public int getADType() {
        return effectiveBean == null ? -1 : effectiveBean.type;
    }

    public int getType() {
        return getADType();
    }

    public int getAdType() {
        return getType();
    }

    /**
     * Like getType and getAdType, this returns getADType's slot kind.
     */
    public int getADId() {
        return getType();
    }

    public abstract boolean isSkippable();

    public boolean isSkipped() {
        return isSkippable();
    }

    public void show() {
        // Subclasses override showAD rather than show, so both entry points run the same code.
        showAD();
    }

    public void showAD() {
        setVisibility(VISIBLE);
    }

    public void release() {
        listener = null;
        // QRADController sends its end notice before calling this, because afterwards listener is
        // null and notices are dropped.
        callback = null;
    }

    protected TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // Size and corner radius are design pixels scaled to the screen, so the size is set in raw
        // pixels (COMPLEX_UNIT_PX) and no second scaling is applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(28));
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        // Translucent black behind white text keeps the text readable over any ad picture.
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(SinkUtils.scaleToScreenInt(33));
        SinkUtils.setBackgroundDrawable(textView, background);
        return textView;
    }

    protected TextView createCenteredTextView(Context context) {
        TextView textView = createTextView(context);
        // Same style, but centred horizontally as well as vertically.
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
