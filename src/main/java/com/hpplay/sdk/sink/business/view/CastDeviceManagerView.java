/*
 * Builds a full-size dark panel listing the cached preempt devices held by the session's business
 * helper, one focusable row per device, each with a hidden delete button. The constructors create
 * nothing, so refresh must run first: it stores the context, reads the list and rebuilds every
 * child view, from the centered bordered card down to the scrolling rows. Each row's name TextView
 * keeps its CachedPreemptBean as its tag, which getBean reads back. Click, focus and key handling
 * live in separate listener classes that receive this view and can use its package-private fields
 * and methods, such as mode, animateRemove and setFocusableAll.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.List;

public class CastDeviceManagerView extends RelativeLayout {
    private static final String TAG = "ScreenDeviceManagerView";

    /**
     * Row interaction states; mode holds one of them and toggleMode switches between them.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DELETE = 1;

    private Context context;
    private RelativeLayout titleView;
    private View floatingView;

    /**
     * Colors are ARGB hex strings parsed once per instance; for example #DB000000 is black with
     * alpha 0xDB, which is 219 of 255 and about 86% opaque.
     */
    private final int darkBgColor = Color.parseColor("#DB000000");
    private final int dividerColor = Color.parseColor("#4cffffff");
    private final int borderColor = Color.parseColor("#FF494B4D");
    private final int grayColor = Color.parseColor("#FF939599");
    private final int shadowColor = Color.parseColor("#4D000000");
    private final int whiteAlphaColor = Color.parseColor("#4DFFFFFF");
    private final int lineColor = Color.parseColor("#33ffffff");
    private final int focusFillColor = Color.parseColor("#3300bbff");
    private final int focusStrokeColor = Color.parseColor("#00bbff");

    /**
     * Package-private so that the listener classes, which are built with this view, can reach this
     * state.
     */
    View focusView;
    View listContainer;

    boolean editing = false;
    boolean animating = false;
    int mode = MODE_NORMAL;

    /**
     * Row size scaled from a 430 by 74 design size; the header row, device rows and focusView all
     * use it, and the width matches the 430-wide list frame, so rows fill it.
     */
    private int itemWidth = SinkUtils.scaleToScreenInt(430);
    private int itemHeight = SinkUtils.scaleToScreenInt(74);

    /**
     * Fade length in milliseconds for the non-immediate path of animateRemove, where both the fade
     * and the delayed removal use animDuration + 20 = 420 ms.
     */
    private int animDuration = 400;

    /**
     * Device count from the last refresh, or 0 when the helper returned null.
     */
    int deviceCount = 0;

    /**
     * Replaced on each refresh and may become null; buildList treats null as an empty list.
     */
    private List<CachedPreemptBean> devices = new ArrayList<>();

    public CastDeviceManagerView(Context context) {
        this(context, null);
    }

    public CastDeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastDeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the context here because the constructors do not store it, and buildLayout and every
     * builder after it read the context field. It can be called again to show a changed cache.
     */
    public void refresh() {
        context = getContext();
        devices = Session.getInstance().getBusinessHelper().getCachedPreemptList();
        deviceCount = devices == null ? 0 : devices.size();
        buildLayout();
    }

    private void buildLayout() {
        // Clears any earlier build, so repeated refresh calls replace the panel instead of
        // stacking a second one.
        removeAllViews();

        setBackgroundColor(darkBgColor);

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setBackgroundDrawable(content, DrawableUtils.createBorderedDrawable(24, borderColor, 1, grayColor));

        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card is sized by its content and centered over the dark background, which fills this
        // view.
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, contentParams);

        //标题
        TextView tvTitle = new TextView(context);
        tvTitle.setText(Resource.getString("screen_device_manager"));
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(40));
        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleParams.topMargin = SinkUtils.scaleToScreenInt(29);

        content.addView(tvTitle, tvTitleParams);

        //分割线
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.topMargin = SinkUtils.scaleToScreenInt(30);
        content.addView(divider, dividerParams);

        //说明
        TextView tvTip = new TextView(context);
        tvTip.setTextColor(Color.parseColor("#ffffff"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        tvTip.setText(Resource.getString("delete_tip"));
        tvTip.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tvTipParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvTipParams.topMargin = SinkUtils.scaleToScreenInt(40);
        content.addView(tvTip, tvTipParams);

        //外框
        RelativeLayout frameLayout = new RelativeLayout(context);
        SinkUtils.setBackgroundDrawable(frameLayout, DrawableUtils.createBorderedDrawable(6, shadowColor, 2, whiteAlphaColor));

        // The list frame has a fixed scaled size of 430 by 442, and rows beyond its height scroll.
        // Its side margins of 205 make the card about 430 + 2 × 205 = 840 scaled units wide.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(430), SinkUtils.scaleToScreenInt(442));
        listParams.topMargin = SinkUtils.scaleToScreenInt(26);
        listParams.bottomMargin = SinkUtils.scaleToScreenInt(42);
        listParams.leftMargin = listParams.rightMargin = SinkUtils.scaleToScreenInt(205);
        content.addView(frameLayout, listParams);

        buildList(frameLayout);
    }

    private void buildList(RelativeLayout container) {
        // Added before the ScrollView, so the scroll view and its rows draw above this highlight
        // box. It starts hidden, with one row's size.
        focusView = new View(context);
        SinkUtils.setBackgroundDrawable(focusView, DrawableUtils.createBorderedDrawable(SinkUtils.scaleToScreenInt(4), focusFillColor, 2, focusStrokeColor));
        focusView.setVisibility(View.INVISIBLE);
        // String tags mark the highlight box and the header row; device rows carry no tag of their
        // own, because their bean sits on the name TextView.
        focusView.setTag("bgfocus");
        LayoutParams focusViewLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        container.addView(focusView, focusViewLayoutParams);

        ScrollView scrollView = new ScrollView(context);
        // With fill-viewport, a short list still stretches to the frame height. The scroll view
        // cannot take focus, so key focus stays on the rows.
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        container.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //title
        titleView = new RelativeLayout(context);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setTag("title");
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        listContainer.addView(titleView, titleParams);

        TextView tvTitleMiddle = new TextView(context);
        tvTitleMiddle.setTextColor(Color.WHITE);
        tvTitleMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        tvTitleMiddle.setGravity(Gravity.CENTER);
        tvTitleMiddle.setText(Resource.getString("non_vip_free_device"));
        RelativeLayout.LayoutParams ttParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.addView(tvTitleMiddle, ttParams);

        View titleDivider = new View(context);
        titleDivider.setBackgroundColor(lineColor);
        RelativeLayout.LayoutParams tdParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleView.addView(titleDivider, tdParams);

        List<CachedPreemptBean> list = devices;
        // A null list yields only the header row; otherwise each bean gets one row, in list order.
        for (int i = 0; list != null && i < list.size(); i++) {
            CachedPreemptBean bean = list.get(i);
            //device item
            RelativeLayout docLayout = createItem(bean, itemHeight);
            listContainer.addView(docLayout);
        }
    }

    /**
     * Focuses the header only if refresh ran before the view was attached, because titleView is
     * null until then.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (titleView != null) {
            titleView.requestFocus();
        }
    }

    /**
     * Relies on createItem's child order (delete button 0, name 1, divider 2) and reads the bean
     * from the name's tag. For the header row, child 1 is a plain divider View, so the cast throws
     * a ClassCastException, which is caught, and the method returns null; a row with fewer than
     * two children also gives null.
     */
    final CachedPreemptBean getBean(RelativeLayout container) {
        try {
            TextView view = (TextView) container.getChildAt(1);
            if (view != null) {
                return (CachedPreemptBean) view.getTag();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * The order in which children are added is a rule here, because getBean reads the bean from
     * index 1.
     */
    private RelativeLayout createItem(CachedPreemptBean bean, final int itemHeight) {
        RelativeLayout documentLayout = new RelativeLayout(context);
        documentLayout.setFocusable(true);
        documentLayout.setFocusableInTouchMode(true);
        documentLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));

        TextView tvDelete = new TextView(context);
        tvDelete.setText(Resource.getString("delete"));
        // Starts hidden; it is not focusable, so focus stays on the row and the button only reacts
        // to clicks.
        tvDelete.setVisibility(View.INVISIBLE);
        tvDelete.setTextColor(Color.WHITE);
        tvDelete.setGravity(Gravity.CENTER);
        tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(24));
        SinkUtils.setBackgroundDrawable(tvDelete, DrawableUtils.createDrawableWithColorName(4, "#FE475D"));

        RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(80), SinkUtils.scaleToScreenInt(36));
        delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delParams.addRule(RelativeLayout.CENTER_VERTICAL);

        delParams.rightMargin = SinkUtils.scaleToScreenInt(28);
        documentLayout.addView(tvDelete, delParams);
        tvDelete.setFocusable(false);
        tvDelete.setFocusableInTouchMode(false);

        //middle
        TextView tvName = new TextView(context);
        tvName.setTextColor(Color.WHITE);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(28));
        tvName.setGravity(Gravity.CENTER);
        tvName.setTag(bean);
        tvName.setText(getDisplayName(bean));
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        documentLayout.addView(tvName, nParams);

        //divider
        View divider = new View(context);
        divider.setBackgroundColor(lineColor);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        documentLayout.addView(divider, lineParams);

        // The delete button's listener gets both this view and its row; the focus listener is the
        // single shared field instance used by every row.
        tvDelete.setOnClickListener(new DeviceItemClickListener(this, documentLayout));
        documentLayout.setOnClickListener(new CastDeviceFocusClickListener(this));
        documentLayout.setOnFocusChangeListener(focusListener);
        documentLayout.setOnKeyListener(new CastDeviceKeyListener(this));
        return documentLayout;
    }

    /**
     * Falls back through name, mac, hid, idfa and getUids and takes the first non-empty value; for
     * example, with name "" and mac null and hid "h1" it shows "h1". Returns "" for a null bean or
     * when every candidate is empty, and logs the second case.
     */
    private String getDisplayName(CachedPreemptBean bean) {
        if (bean == null) {
            return "";
        }
        String name = bean.name;
        if (TextUtils.isEmpty(name)) {
            name = bean.mac;
            if (TextUtils.isEmpty(name)) {
                name = bean.hid;
                if (TextUtils.isEmpty(name)) {
                    name = bean.idfa;
                    if (TextUtils.isEmpty(name)) {
                        name = bean.getUids();
                        if (TextUtils.isEmpty(name)) {
                            SinkLog.i(TAG, "getValidName has no valid name:" + bean);
                            name = "";
                        }
                    }
                }
            }
        }
        return name;
    }

    /**
     * One listener shared by all rows. Field initializers run during construction, so it exists
     * before refresh builds any row.
     */
    OnFocusChangeListener focusListener = new DeviceFocusListener(this);

    final void animateRemove(final View targetView, final ViewGroup container, final boolean immediately) {
        // Drops the snapshot left by an earlier call before a new removal starts, so at most one
        // snapshot is attached.
        if (floatingView != null) {
            if (floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            floatingView = null;
        }
        // Non-immediate: a tinted snapshot of the row is placed in this view, the row fades to
        // transparent, and DeviceViewRemoveRunnable is posted with the same delay as the fade.
        if (!immediately) {
            floatingView = snapshot(targetView);
            targetView.animate().alpha(0).setDuration(animDuration + 20).start();
            targetView.postDelayed(new DeviceViewRemoveRunnable(this, container, targetView), animDuration + 20);
        } else {
            // Immediate: the row's height is animated from its current value down to 1 over 200 ms
            // (a 74 px row goes 74 → 1), and DeviceViewRemoveFocusRunnable is posted after the
            // same 200 ms.
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            ValueAnimator heightAnimator = ValueAnimator.ofInt(targetView.getHeight(), 1);
            heightAnimator.addUpdateListener(new DeviceViewHeightAnimator(this, params, targetView));
            heightAnimator.setDuration(200);
            heightAnimator.start();
            targetView.postDelayed(new DeviceViewRemoveFocusRunnable(this, container, targetView), 200);
        }
    }

    /**
     * Sets both focus flags on each view; every entry in items must be non-null.
     */
    void setFocusableAll(View[] items, boolean focusable) {
        for (int j = 0; j < items.length; j++) {
            View document = items[j];
            document.setFocusable(focusable);
            document.setFocusableInTouchMode(focusable);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Switches mode between MODE_NORMAL and MODE_DELETE. The view work in each branch runs only
     * when the listContainer field holds a ViewGroup, but mode changes either way.
     */
    public void toggleMode() {
        SinkLog.i(TAG, "changeMode = " + mode);
        if (mode == MODE_NORMAL) {
            if (listContainer != null && listContainer instanceof ViewGroup) {
                View firstView = ((ViewGroup) listContainer).getChildAt(0);
                TextView tvName = ((TextView) ((ViewGroup) listContainer).getChildAt(1));
                setFocusableAll(new View[]{firstView}, false);
                // Slides the name 20 scaled units left over 200 ms, and posts
                // DeviceViewFocusRunnable with the first child after the same 200 ms.
                tvName.animate().x(tvName.getX() - SinkUtils.scaleToScreenInt(20)).setDuration(200).start();
                listContainer.postDelayed(new DeviceViewFocusRunnable(this, firstView), 200);
                firstView.requestFocus();
            }
            mode = MODE_DELETE;
        } else if (mode == MODE_DELETE) {
            if (listContainer != null && listContainer instanceof ViewGroup) {
                View firstView = ((ViewGroup) listContainer).getChildAt(0);
                TextView tvName = ((TextView) ((ViewGroup) listContainer).getChildAt(1));
                setFocusableAll(new View[]{firstView}, false);
                // Centers the name again: x = half the container width minus half the text width,
                // so widths of 430 and 120 give 215 − 60 = 155.
                tvName.animate().x(listContainer.getWidth() / 2 - tvName.getWidth() / 2).setDuration(200).start();
                firstView.setVisibility(View.INVISIBLE);
                listContainer.requestFocus();
            }
            mode = MODE_NORMAL;
        }
    }

    /**
     * Copies the drawing cache into a new Bitmap before the cache is turned off, so the image does
     * not depend on the cached bitmap. The row needs a non-zero size, or it has no drawing cache
     * to copy.
     */
    private View snapshot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

        view.setDrawingCacheEnabled(false);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        int[] location = new int[2];
        // The snapshot is placed at the row's on-screen coordinates, which match its position
        // inside this view only when this view starts at the screen origin.
        view.getLocationOnScreen(location);
        addView(imageView);
        if (location.length >= 2) {
            imageView.setX(location[0]);
            imageView.setY(location[1]);
        }
        // A background with alpha 0x66 darkens any transparent parts of the snapshot.
        imageView.setBackgroundColor(Color.parseColor("#66000000"));
        return imageView;
    }
}
