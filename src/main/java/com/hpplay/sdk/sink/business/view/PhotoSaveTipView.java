/*
 * Shows a single bottom-centered white toast for photo saving, with one of five messages and an
 * icon for success and failure. One shared instance is reused. show clears its children, rebuilds
 * them for the requested type and moves the view into the given layout. It also schedules a
 * dismissal whose delay depends on the type. hideAnimated clears the shared instance, so the next
 * getInstance call builds a new view.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

/**
 * 相片保存提示
 */

public class PhotoSaveTipView extends BaseToastView {
    private final static String TAG2 = "TIP_PhotoSaveTipView";

    /**
     * Double-checked locking: volatile makes the built instance visible across threads, and the
     * context from the first call is the one kept.
     */
    private static volatile PhotoSaveTipView instance;
    public static boolean sEnabled = true;
    private int mTipType;

    //默认保存中
    public static final int TYPE_DEFAULT = 0;
    //保存成功
    public static final int TYPE_SAVE_OK = 1;
    //保存失败
    public static final int TYPE_SAVE_FAIL = 2;
    //short
    public static final int TYPE_SHORT = 3;
    //saving
    public static final int TYPE_SAVING = 4;

    public static final long SHOW_DURATION_LONG = 15 * 1000;//显示时长，默认15秒

    private PhotoSaveTipView(Context context) {
        super(context);
    }

    public static PhotoSaveTipView getInstance(Context context) {
        if (instance == null) {
            synchronized (PhotoSaveTipView.class) {
                if (PhotoSaveTipView.instance == null) {
                    instance = new PhotoSaveTipView(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called from show after mTipType is set; the text is chosen by type and left empty for an
     * unknown type.
     */
    @Override
    public void buildContent(Context context) {
        // The color is set after the drawable is attached; the view still shows it because it
        // holds the same drawable object.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(SinkUtils.scaleToScreenInt(16));
        setBackgroundDrawable(gradientDrawable);
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        setPadding(SinkUtils.scaleToScreenInt(50), SinkUtils.scaleToScreenInt(20), SinkUtils.scaleToScreenInt(50), SinkUtils.scaleToScreenInt(20));
        ImageView tipImg = null;
        // Only success and failure get an icon; it gets a generated id so the text can be placed
        // RIGHT_OF it.
        if (mTipType == TYPE_SAVE_OK || mTipType == TYPE_SAVE_FAIL) {//显示Tip提示图片
            SinkLog.i(TAG2, "show tip image flag,mTipType " + mTipType);
            tipImg = new ImageView(context);
            tipImg.setId(SinkUtils.generateViewId());
            RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(54), SinkUtils.scaleToScreenInt(54));
            ivLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
            tipImg.setLayoutParams(ivLp);
            ImageLoader.with(context).load(mTipType == TYPE_SAVE_OK ? Resource.getImageUrl("photo_save_ok") : Resource.getImageUrl("photo_save_fail")).prepare().into(tipImg);
            addView(tipImg);
        }
        TextView tvTip = new TextView(context);
        switch (mTipType) {
            case TYPE_DEFAULT: {
                tvTip.setText(Resource.getString("KEY_tip_photo_save"));
                break;
            }
            case TYPE_SAVE_OK: {
                tvTip.setText(Resource.getString("KEY_tip_photo_save_ok"));
                break;
            }
            case TYPE_SAVE_FAIL: {
                tvTip.setText(Resource.getString("KEY_tip_photo_save_fail"));
                break;
            }
            case TYPE_SHORT: {
                tvTip.setText(Resource.getString("KEY_tip_photo_save_short"));
                break;
            }
            case TYPE_SAVING: {
                tvTip.setText(Resource.getString("KEY_tip_photo_save_saving"));
                break;
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTip.setTextColor(Color.parseColor("#000000"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Without an icon the text has no left margin and sits at the left padding, vertically
        // centered.
        if (tipImg != null) {
            lp.leftMargin = SinkUtils.scaleToScreenInt(24);
            lp.addRule(RelativeLayout.RIGHT_OF, tipImg.getId());
        }
        tvTip.setLayoutParams(lp);
        addView(tvTip);
    }

    @Override
    public void show(int tipType, FrameLayout frameLayout) {
        // Children are removed first because buildContent adds new ones on each call; mTipType
        // must be set before buildContent reads it.
        removeAllViews();
        dismiss();
        mTipType = tipType;
        buildContent(frameLayout.getContext());
        attachToLayout(frameLayout);
    }

    /**
     * Nothing is attached and no dismissal is scheduled when the inherited handler is null.
     */
    private void attachToLayout(FrameLayout mediaPlayView) {
        if (null != handler) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Type 0 dismisses after 15 s, the saving type never auto-dismisses, and every other
            // type dismisses after 2 s.
            if (mTipType == TYPE_DEFAULT) {
                handler.postDelayed(dismissRunnable, SHOW_DURATION_LONG);
            } else if (mTipType != TYPE_SAVING) {
                handler.postDelayed(dismissRunnable, 2000L);
            }
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = SinkUtils.scaleToScreenInt(48);
            try {
                // Detaching from any earlier parent first avoids the exception Android throws when
                // adding a view that already has a parent; any failure is only logged.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
                mediaPlayView.addView(this, lp);
            } catch (Exception e) {
                SinkLog.i(TAG2, "show," + e);
            }
            // Alpha is reset to 1 on every show, so the toast is fully opaque whatever alpha it
            // had before.
            setAlpha(1.0f);
        }
    }

    /**
     * Only clears the shared instance; this view itself is not removed here.
     */
    @Override
    public void hideAnimated() {
        instance = null;
    }
}
