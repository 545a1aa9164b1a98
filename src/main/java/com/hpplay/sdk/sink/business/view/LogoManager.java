/*
 * Builds a logo row: a square icon with a white caption to its right, both centred vertically in a
 * RelativeLayout. It keeps references to the row and its parts so the row can be hidden or shown
 * later. Sizes go through SinkUtils.scaleToScreenInt, so the 40-unit icon, 38-unit text and
 * 12-unit gap scale with the screen. Each createLogoView call builds a new row and replaces the
 * stored references, so hideLogo and showLogo act on the latest row and do nothing before the
 * first one.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class LogoManager {
    /**
     * The values 1 and 2 occupy separate bits, so they can be combined with OR.
     */
    public static final int VIEW_TYPE_ICON = 1;
    public static final int VIEW_TYPE_TEXT = 1 << 1;
    private static final String TAG = "LogoManager";

    private TextView logoText;
    private ImageView logoImage;
    private View logoLayout;

    public View createLogoView(Context context, String nickName, String iconUrl) {
        SinkLog.i(TAG, "createLogoView  logoText: " + nickName + "  logoUrl: " + iconUrl);
        RelativeLayout topContainer = new RelativeLayout(context);

        ImageView iv = new ImageView(context);
        // A generated id is needed because the caption is placed with RIGHT_OF, which refers to
        // the icon by id.
        iv.setId(SinkUtils.generateViewId());
        ImageLoader.with(context).load(iconUrl).centerInside().into(iv);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(40), SinkUtils.scaleToScreenInt(40));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(rlp);
        logoImage = iv;
        topContainer.addView(iv);

        TextView tv = new TextView(context);
        tv.setText(nickName);
        tv.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX makes the scaled value a raw pixel size rather than a scaled text size.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(38));


        RelativeLayout.LayoutParams nrlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nrlp.leftMargin = SinkUtils.scaleToScreenInt(12);
        nrlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Together with the 12-unit left margin, this keeps the caption just past the icon's right
        // edge.
        nrlp.addRule(RelativeLayout.RIGHT_OF, iv.getId());

        logoText = tv;
        tv.setLayoutParams(nrlp);
        topContainer.addView(tv);

        this.logoLayout = topContainer;
        return topContainer;
    }

    public void clearLogo() {
        if (logoLayout == null || logoImage == null || logoText == null) {
            return;
        }
    }

    public View getLogoView() {
        return logoLayout;
    }

    public void hideLogo() {
        // INVISIBLE keeps the row's space in its parent, so the surrounding layout does not shift.
        if (logoLayout != null) {
            logoLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showLogo() {
        if (logoLayout != null) {
            logoLayout.setVisibility(View.VISIBLE);
        }
    }

}
