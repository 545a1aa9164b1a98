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
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PreemptDeviceManagerView extends RelativeLayout {
    private final String logTag = "PT_PreemptDeviceManagerView";
    private int listSource;
    Context viewContext;
    //1:允许名单 2:黑名单 3:谢绝投屏名单
    private int currentTab = 1;
    int selectedIndex = 0;
    private int savedIndex = 0;
    boolean animating = false;
    int mode = MODE_COLLAPSED;
    boolean pendingRefresh = false;
    View placeholderView = null;

    //允许名单列表
    private List<CachedPreemptBean> allowBeans = new ArrayList<CachedPreemptBean>();
    //谢绝投屏名单
    private List<CachedPreemptBean> noAllowBeans = new ArrayList<CachedPreemptBean>();
    //黑名单
    private List<CachedPreemptBean> rejectBeans = new ArrayList<CachedPreemptBean>();

    LinearLayout allowList;
    LinearLayout noAllowList;
    LinearLayout rejectList;

    private int itemWidth = SinkUtils.scaleSize(430);
    int itemHeight = SinkUtils.scaleSize(74);
    private TextView titleView;
    TextView switchListTitle;

    ImageView previousArrow;
    ImageView nextArrow;

    View itemContainer;
    View snapshotView;
    boolean removing = false;
    boolean animatingMove = false;
    int animDuration = 400;

    private final int backgroundColor = Color.parseColor("#fa000000");
    private final int dividerColor = Color.parseColor("#4cffffff");
    private final int borderColor = Color.parseColor("#29ffffff");
    private final int panelFillColor = Color.parseColor("#3d3d3d");
    private final int shadowColor = Color.parseColor("#4c000000");
    private final int sectionBorderColor = Color.parseColor("#4cffffff");
    private final int titleDividerColor = Color.parseColor("#33ffffff");
    private final int focusFillColor = Color.parseColor("#3300bbff");
    private final int focusStrokeColor = Color.parseColor("#00bbff");

    public static final int MODE_COLLAPSED = 0;
    public static final int MODE_EXPANDED = 1;

    public PreemptDeviceManagerView(Context context) {
        this(context, null);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int listSource) {
        this.listSource = listSource;
        SinkLog.i(logTag, "init " + listSource);
        this.removeAllViews();
        viewContext = this.getContext();
        // Beans are sorted into the three lists by listType. Null beans and unknown types are
        // dropped. These lists must be filled before the sections below are built, because
        // addSectionList reads them.
        List<CachedPreemptBean> datas = PreemptSaver.getInstance(viewContext).getBeans(listSource);
        CachedPreemptBean bean;
        for (int i = 0; i < datas.size(); i ++){
            bean = datas.get(i);
            if (bean != null) {
                switch (bean.listType) {
                    case 1:
                        allowBeans.add(bean);
                        break;
                    case 2:
                        rejectBeans.add(bean);
                        break;
                    case 3:
                        noAllowBeans.add(bean);
                        break;
                    default:
                        break;
                }
            }
        }
        setBackgroundColor(backgroundColor);
        LinearLayout mainLayout = new LinearLayout(viewContext);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setBackgroundDrawable(mainLayout,
                DrawableUtils.createBorderedDrawable(24, borderColor, 1, panelFillColor));
        LayoutParams mainParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(CENTER_IN_PARENT);
        addView(mainLayout, mainParams);

        titleView = new TextView(viewContext);
        //100为云端列表
        if (listSource == 100) {
            titleView.setText(Resource.getString("cloud_device_manager"));
        } else {
            titleView.setText(Resource.getString("local_device_manager"));
        }
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(40));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = SinkUtils.scaleSize(29);
        mainLayout.addView(titleView, titleParams);

        View divider = new View(viewContext);
        divider.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        dividerParams.topMargin = SinkUtils.scaleSize(30);
        dividerParams.leftMargin = dividerParams.rightMargin = SinkUtils.scaleSize(50);
        mainLayout.addView(divider, dividerParams);

        switchListTitle = new TextView(viewContext);
        switchListTitle.setTextColor(Color.parseColor("#ffffff"));
        switchListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(30));
        switchListTitle.setText(Resource.getString("switch_list"));
        switchListTitle.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = SinkUtils.scaleSize(18);
        switchParams.topMargin = SinkUtils.scaleSize(40);
        mainLayout.addView(switchListTitle, switchParams);

        LinearLayout allowLayout = new LinearLayout(viewContext);
        allowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        allowParams.leftMargin = allowParams.rightMargin = SinkUtils.scaleSize(25);
        mainLayout.addView(allowLayout, allowParams);

        // Only the local list shows the allow section and the arrow before the next section. A
        // cloud source shows only sections 3 and 2, so previousArrow stays null there and callers
        // must check it.
        if (isLocalSource()) {//如果是本机列表
            addSection(1, allowLayout);
            previousArrow = new ImageView(viewContext);
            previousArrow.setColorFilter(Color.WHITE);
            previousArrow.setVisibility(View.INVISIBLE);
            ImageLoader.with(viewContext).load(Resource.getImageUrl("left_arrow")).into(previousArrow);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(SinkUtils.scaleSize(20),
                    SinkUtils.scaleSize(37));
            arrowParams.leftMargin = arrowParams.rightMargin = SinkUtils.scaleSize(15);
            allowLayout.addView(previousArrow, arrowParams);
            previousArrow.setOnClickListener(new DeviceArrowClickListener(this));
        }
        addSection(3, allowLayout);
        nextArrow = new ImageView(viewContext);
        nextArrow.setColorFilter(Color.WHITE);
        nextArrow.setVisibility(View.INVISIBLE);
        ImageLoader.with(viewContext).load(Resource.getImageUrl("left_arrow")).into(nextArrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(SinkUtils.scaleSize(20),
                SinkUtils.scaleSize(37));
        arrowParams.leftMargin = arrowParams.rightMargin = SinkUtils.scaleSize(15);
        allowLayout.addView(nextArrow, arrowParams);
        addSection(2, allowLayout);
        nextArrow.setOnClickListener(new RightArrowClickListener(this));
    }

    final boolean isLocalSource() {
        return listSource != 100;
    }

    private void addSection(int tab, LinearLayout parent) {
        LinearLayout clipContainer = new LinearLayout(viewContext);
        clipContainer.setOrientation(LinearLayout.VERTICAL);
        clipContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.addView(clipContainer,
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout section = new RelativeLayout(viewContext);
        SinkUtils.setBackgroundDrawable(section,
                DrawableUtils.createBorderedDrawable(6, shadowColor, 2, sectionBorderColor));
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(SinkUtils.scaleSize(430),
                SinkUtils.scaleSize(368));
        sectionParams.topMargin = SinkUtils.scaleSize(35);
        clipContainer.addView(section, sectionParams);
        TextView sectionTitle = new TextView(viewContext);
        sectionTitle.setTextColor(Color.parseColor("#99ffffff"));
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(22));
        LinearLayout.LayoutParams sectionTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        sectionTitleParams.topMargin = SinkUtils.scaleSize(24);
        sectionTitleParams.bottomMargin = SinkUtils.scaleSize(48);
        clipContainer.addView(sectionTitle, sectionTitleParams);
        switch (tab) {
            case 1:
                sectionTitle.setText(Resource.getString("list_no_tip"));
                break;
            case 2:
                sectionTitle.setText(Resource.getString("list_reject"));
                break;
            case 3:
                sectionTitle.setText(Resource.getString("list_tip"));
                break;
            default:
                break;
        }
        addSectionList(tab, section);
    }

    private void addSectionList(int tab, RelativeLayout section) {
        View sectionFocus = new View(viewContext);
        SinkUtils.setBackgroundDrawable(sectionFocus,
                DrawableUtils.createBorderedDrawable(SinkUtils.scaleSize(4), focusFillColor,
                2, focusStrokeColor));
        sectionFocus.setVisibility(View.INVISIBLE);
        // The tag lets updateTabs find this frame by tab code. It is sized like one row (scaled
        // 430 by 74) and drawn behind the scroll view as the highlight of the active section.
        sectionFocus.setTag("bgfocus" + tab);
        section.addView(sectionFocus,
                new LayoutParams(SinkUtils.scaleSize(430), SinkUtils.scaleSize(74)));
        ScrollView scrollView = new ScrollView(viewContext);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll view itself never takes focus, so key navigation lands on the title row and
        // item rows inside it.
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        section.addView(scrollView,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout listLayout = new LinearLayout(viewContext);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                , ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout section_title = new RelativeLayout(viewContext);
        // The title row is the first child of each list layout, so item rows start at index 1. The
        // "title" tag is what onAttachedToWindow looks up.
        section_title.setTag("title" + tab);
        listLayout.addView(section_title, new LinearLayout.LayoutParams(itemWidth, itemHeight));
        TextView section_name = new TextView(viewContext);
        section_name.setTextColor(Color.WHITE);
        section_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(30));
        section_name.setGravity(Gravity.CENTER);
        section_title.addView(section_name,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
        View titleDivider = new View(viewContext);
        titleDivider.setBackgroundColor(titleDividerColor);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        section_title.addView(titleDivider, dividerParams);
        switch (tab) {
            case 1:
                section_name.setText(Resource.getString("allow_devices"));
                break;
            case 2:
                section_name.setText(Resource.getString("reject_devices"));
                break;
            case 3:
                section_name.setText(Resource.getString("no_allow_devices"));
                break;
            default:
                break;
        }
        section_title.setFocusable(true);
        section_title.setFocusableInTouchMode(true);
        section_title.setOnFocusChangeListener(focusListener);
        section_title.setOnClickListener(new SectionTitleClickListener(this));
        section_title.setOnKeyListener(new SectionKeyListener(this, tab, listLayout));
        List<CachedPreemptBean> dataList;
        switch (tab) {
            case 1:
                dataList = this.allowBeans;
                break;
            case 2:
                dataList = this.rejectBeans;
                break;
            case 3:
                dataList = this.noAllowBeans;
                break;
            default:
                // An unknown tab gets an empty list, so the section is built with a title row and
                // no items.
                dataList = new ArrayList<CachedPreemptBean>();
                break;
        }
        RelativeLayout sectionItem;
        for (int i = 0; i < dataList.size(); i ++) {
            sectionItem = createItem(dataList.get(i));
            listLayout.addView(sectionItem);
        }
        // Keeps each list layout by tab code for later item moves and removals. An unknown tab
        // stores nothing.
        if (tab == 1) {
            this.allowList = listLayout;
        } else if (tab == 3) {
            this.noAllowList = listLayout;
        } else if (tab == 2){
            this.rejectList = listLayout;
        }
    }

    View.OnFocusChangeListener focusListener = new ItemFocusListener(this);


    CachedPreemptBean getBeanOfItem(RelativeLayout view) {
        try {
            // This relies on the child order set in createItemView: delete text at 0, cancel text
            // at 1, name text at 2. The name text carries the bean as its tag. Adding or
            // reordering children there breaks this lookup, and the failure is only logged,
            // returning null.
            TextView textView = (TextView) view.getChildAt(2);
            if (textView != null) {
                return (CachedPreemptBean) textView.getTag();
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
        return null;
    }

    RelativeLayout createItem(CachedPreemptBean bean) {
        return createItemView(bean, itemHeight);
    }

    private RelativeLayout createItemView(CachedPreemptBean bean, int height) {
        RelativeLayout mainItem = new RelativeLayout(viewContext);
        mainItem.setFocusable(true);
        mainItem.setFocusableInTouchMode(true);
        // Every row shares the fixed scaled width. Its height comes from the caller, which is
        // itemHeight for normal rows.
        mainItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, height));
        TextView deleteText = new TextView(viewContext);
        deleteText.setText(Resource.getString("delete"));
        deleteText.setVisibility(View.INVISIBLE);
        deleteText.setTextColor(Color.WHITE);
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(24));
        SinkUtils.setBackgroundDrawable(deleteText,
                DrawableUtils.createDrawableWithColorName(4, "#80ffffff"));
        LayoutParams deleteParams = new LayoutParams(SinkUtils.scaleSize(80),
                SinkUtils.scaleSize(36));
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteParams.rightMargin = SinkUtils.scaleSize(28);
        mainItem.addView(deleteText, deleteParams);
        TextView cancelText = new TextView(viewContext);
        cancelText.setText(Resource.getString("cancel"));
        cancelText.setVisibility(View.INVISIBLE);
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(24));
        cancelText.setIncludeFontPadding(false);
        SinkUtils.setBackgroundDrawable(cancelText,
                DrawableUtils.createDrawableWithColorName(4, "#80ffffff"));
        LayoutParams cancelParams = new LayoutParams(SinkUtils.scaleSize(80),
                SinkUtils.scaleSize(36));
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelParams.rightMargin = SinkUtils.scaleSize(120);
        mainItem.addView(cancelText, cancelParams);
        // The delete and cancel controls start invisible and unfocusable, so focus stays on the
        // row until the mode changes.
        cancelText.setFocusable(false);
        cancelText.setFocusableInTouchMode(false);
        deleteText.setFocusable(false);
        deleteText.setFocusableInTouchMode(false);
        TextView nameText = new TextView(viewContext);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleSize(28));
        nameText.setGravity(Gravity.CENTER);
        nameText.setTag(bean);
        nameText.setText(getDisplayName(bean));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainItem.addView(nameText, layoutParams);
        View bottomDivider = new View(viewContext);
        bottomDivider.setBackgroundColor(titleDividerColor);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainItem.addView(bottomDivider, dividerParams);
        cancelText.setOnFocusChangeListener(new CancelFocusListener(this));
        cancelText.setOnClickListener(new CancelClickListener(this));
        deleteText.setOnFocusChangeListener(new DeleteFocusListener(this));
        deleteText.setOnClickListener(new DeleteClickListener(this, mainItem));
        mainItem.setOnClickListener(new DeviceFocusClickListener(this));
        mainItem.setOnFocusChangeListener(focusListener);
        mainItem.setOnKeyListener(new DeviceKeyListener(this));
        return mainItem;
    }

    /**
     * Display name fallback order: name, then mac, then hid, then idfa, then the uids value. If
     * all are empty, the result is an empty string and the bean is logged. A null bean also gives
     * an empty string.
     */
    private String getDisplayName(CachedPreemptBean bean) {
        String name;
        if (bean == null) {
            name = "";
        } else {
            name = bean.name;
            if (TextUtils.isEmpty(name)) {
                name = bean.mac;
                if (TextUtils.isEmpty(name)) {
                    name = bean.hid;
                    if (TextUtils.isEmpty(name)) {
                        name = bean.idfa;
                        if (TextUtils.isEmpty(name)) {
                            name = bean.getUids();
                            if (TextUtils.isEmpty(name)) {
                                SinkLog.i(logTag, "getValidName has no valid name:" + bean);
                                name = "";
                            }
                        }
                    }
                }
            }
        }
        return name;
    }

    final void removeItem(View item, ViewGroup parent, boolean fadeOut) {
        // Only one snapshot may exist at a time. Any earlier one is detached from its parent
        // before a new removal starts.
        if (snapshotView != null) {
            if (snapshotView.getParent() != null) {
                ((ViewGroup) snapshotView.getParent()).removeView(snapshotView);
            }
            snapshotView = null;
        }
        // Without fade-out, a bitmap copy of the item is kept for a later move animation. The real
        // item fades and is removed after animDuration + 20 ms (420 ms by default), so the fade
        // finishes before removal.
        if (!fadeOut) {
            snapshotView = createSnapshot(item);
            item.animate().alpha(0).setDuration(animDuration + 20).start();
            item.postDelayed(new RemoveItemRunnable(this, parent, item), animDuration + 20);
        } else {
            // With fade-out, the row height shrinks from its current value to 1 px over 200 ms. It
            // stops at 1 rather than 0. The removing flag and the removal itself are both
            // scheduled at the end of those same 200 ms.
            ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
            // Each animation frame writes the new height into the item's layout params through the
            // listener.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(item.getHeight(), 1);
            valueAnimator.addUpdateListener(new RemoveAnimatorUpdateListener(this, layoutParams, item));
            valueAnimator.setDuration(200);
            valueAnimator.start();
            this.removing = true;
            item.postDelayed(new ResetRemovingRunnable(this), 200);
            //移除view
            item.postDelayed(new RemoveFinishRunnable(this, parent, item), 200);
        }
    }

    void animateSnapshotTo(CachedPreemptBean bean, ViewGroup target) {
        // The move into the target list is posted so it runs after the current layout pass. The
        // removing flag is raised at once, before that runnable runs.
        target.post(new MoveItemRunnable(this, bean, target));
        this.removing = true;
        if (snapshotView != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            if (location.length >= 2) {
                this.animatingMove = true;
                // The snapshot flies to the target list's screen position, one item height lower,
                // so it lands below that list's title row rather than on it.
                snapshotView.animate().x(location[0]).y(location[1] + itemHeight).setDuration(animDuration).setInterpolator(new AnticipateOvershootInterpolator(1.0f)).start();
            }
        }
    }

    /**
     * Changes both normal and touch-mode focusability together, so the two never disagree.
     */
    void setFocusableAll(View[] items, boolean enabled) {
        int index = 0;
        while (index < items.length) {
            items[index].setFocusable(enabled);
            items[index].setFocusableInTouchMode(enabled);
            ++index;
        }
    }

    /**
     * Records the tab and refreshes its focus frame and arrows. Tab values other than 1, 2 and 3
     * hide all frames and leave the arrows unchanged.
     */
    public void setCurrentTab(int tabIndex) {
        this.currentTab = tabIndex;
        updateTabs(tabIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public int getSavedIndex() {
        return savedIndex;
    }

    public int getMode() {
        return mode;
    }

    public void toggleMode() {
        SinkLog.i(logTag, "changeMode = " + mode);
        if (mode == MODE_COLLAPSED) {
            // The children at 0, 1 and 2 are treated as the two side controls and the name text.
            // This must match the order in which the item's children were added; otherwise the
            // casts or the animation target the wrong views.
            if (itemContainer != null && itemContainer instanceof ViewGroup) {
                View arrowLeft = ((ViewGroup) itemContainer).getChildAt(0);
                View arrowRight = ((ViewGroup) itemContainer).getChildAt(1);
                TextView textView = (TextView) ((ViewGroup) itemContainer).getChildAt(2);
                setFocusableAll(new View[]{arrowLeft, arrowRight}, false);
                // Slides the name text so its right edge sits a scaled 30 px left of the child at
                // index 1, leaving room for the two side controls. Their focusability is switched
                // off first and restored later by ArrowAnimateRunnable, which runs after the same
                // 200 ms as the slide.
                textView.animate().x(arrowRight.getX() - textView.getWidth() - SinkUtils.scaleSize(30)).setDuration(200).start();
                itemContainer.postDelayed(new ArrowAnimateRunnable(this, arrowLeft, arrowRight), 200);
                arrowRight.requestFocus();
            }
            mode = MODE_EXPANDED;
        } else if (mode == MODE_EXPANDED) {
            if (itemContainer != null && itemContainer instanceof ViewGroup) {
                View arrowLeft = ((ViewGroup) itemContainer).getChildAt(0);
                View arrowRight = ((ViewGroup) itemContainer).getChildAt(1);
                TextView textView = (TextView) ((ViewGroup) itemContainer).getChildAt(2);
                setFocusableAll(new View[]{arrowLeft, arrowRight}, false);
                // Re-centres the name text in the item, undoing the slide from collapsed mode.
                // Focus goes back to the item itself, so the hidden side controls cannot keep
                // focus.
                textView.animate().x(itemContainer.getWidth() / 2 - textView.getWidth() / 2).setDuration(200).start();
                arrowLeft.setVisibility(INVISIBLE);
                arrowRight.setVisibility(INVISIBLE);
                itemContainer.requestFocus();
            }
            mode = MODE_COLLAPSED;
        }
    }

    final void updateTabs(int activeTab) {
        // The tab 1 focus frame exists only for a local source, because init adds section 1 only
        // then. Hence the null check. Sections 3 and 2 are always built, so their lookups assume
        // init has already run.
        View focusArea = this.findViewWithTag("bgfocus" + 1);
        if (focusArea != null) {
            focusArea.setVisibility(activeTab == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        this.findViewWithTag("bgfocus" + 3)
                .setVisibility(activeTab == 3 ? View.VISIBLE : View.INVISIBLE);
        this.findViewWithTag("bgfocus" + 2)
                .setVisibility(activeTab == 2 ? View.VISIBLE : View.INVISIBLE);
        // Arrow rotation marks direction. From tab 1 only the arrow to its right shows, flipped.
        // Tab 3 shows both arrows. From tab 2 only the arrow to its left shows. Both arrows load
        // the same image, so rotation alone sets which way each points.
        switch (activeTab) {
            case 1:
                if (previousArrow != null) {
                    previousArrow.setVisibility(View.VISIBLE);
                    previousArrow.setRotation(180f);
                }
                nextArrow.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (previousArrow != null) {
                    previousArrow.setVisibility(View.VISIBLE);
                    previousArrow.setRotation(0f);
                }
                nextArrow.setVisibility(View.VISIBLE);
                nextArrow.setRotation(180f);
                break;
            case 2:
                if (previousArrow != null) {
                    previousArrow.setVisibility(View.INVISIBLE);
                }
                nextArrow.setVisibility(View.VISIBLE);
                nextArrow.setRotation(0f);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus is requested on the title row of the current tab after a 100 ms delay, once the
        // attached views can take focus. A tab whose section was not built, such as tab 1 for a
        // cloud source, simply gets no focus request.
        View focusContainer = this.findViewWithTag("title" + currentTab);
        if (focusContainer != null) {
            focusContainer.postDelayed(new FocusTitleRunnable(this, focusContainer), 100);
        }
    }

    private View createSnapshot(View content) {
        content.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap before caching is switched off. Disabling
        // the cache may release the cached bitmap the ImageView would otherwise show.
        Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
        content.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(viewContext);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(content.getWidth(), content.getHeight()));
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // The snapshot is added to this view but positioned from the item's screen coordinates. It
        // lines up with the item only while this view's origin matches the screen origin.
        addView(imageView);
        if (location.length >= 2) {
            imageView.setX((float) location[0]);
            imageView.setY((float) location[1]);
        }
        imageView.setBackgroundColor(Color.parseColor("#66000000"));
        return imageView;
    }

}
