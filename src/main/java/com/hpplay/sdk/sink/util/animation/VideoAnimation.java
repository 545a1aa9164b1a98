/*
 * Turns the video view by a requested angle and rescales and repositions it to fit, turning the
 * loading indicator along with it. rotate fixes the phone's short and long sides on first use and
 * adds the request to the view's current rotation truncated to whole quarter turns. It then gets
 * {scaleX, scaleY, offset} from getScale, which branches on the landscape flag. The result is set
 * at once or animated along x or y with an AnimatorSet. rotate reads the view and sizes set by
 * setView and setDisplaySize, so those calls come first. The zoom methods multiply the current
 * scale in 5% steps within fixed limits.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * 视频投放时的旋转效果
 */
public class VideoAnimation extends AbstractRotateAnimation {
    private static final String TAG4 = "VideoAnimation";
    public static final int minAngle = -90;
    /**
     * maxAngle is the divisor of the per-degree step in calculateScale.
     */
    public static final int maxAngle = 90;

    /**
     * Each zoom step multiplies the current scale by 1.05 or 0.95; from 1.0, two steps up give
     * 1.1025.
     */
    private static final float scaleStep = 0.05f;
    private static final float maxScale = 5f;
    private static final float minScale = 0.1f;

    private View view;

    private float displayWidth;
    private float displayHeight;
    private float deviceWidth;
    private float deviceHeight;

    /**
     * -1 marks the phone's sides as unknown. rotate fills them once and keeps them for later
     * calls.
     */
    private float phoneShortSide = -1f;
    private float phoneLongSide = -1f;

    private OutParameters outParameters;
    private float cropScale = 1.0f;

    private LogoAnimation logoAnimation;
    private MediaControllerAnimation mediaControllerAnimation;
    private LoadingAnimation loadingAnimation;
    /**
     * Starts true, so the landscape path is used until setLandscape(false) is called.
     */
    private boolean landscape = true;
    private Context context;

    public VideoAnimation(Context context) {
        super();
        this.context = context;
        logoAnimation = new LogoAnimation();
        mediaControllerAnimation = new MediaControllerAnimation();
        loadingAnimation = new LoadingAnimation();
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Stores the picture size used by every scale calculation and orders the screen's two
     * dimensions into device width and height by the landscape flag. setLandscape should therefore
     * come first when the orientation changes.
     */
    public void setDisplaySize(float displayWidth, float displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        // 获取手机正确的宽高
        if (!isLandscape()) { // 竖屏手机，traceScreen
            deviceWidth = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
            deviceHeight = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
            SinkLog.i(TAG4, "setDisplaySize portrait sw/sh:" + deviceWidth + "/" + deviceHeight);
        } else { // 鸿蒙横屏手机，traceScreenHorizontal
            deviceWidth = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
            deviceHeight = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
            SinkLog.i(TAG4, "setDisplaySize not portrait " + deviceWidth + "/" + deviceHeight);
        }
    }

    /**
     * There is no null check here, so setView must come first. setScale records the zoom and
     * clears the rotating flag and the direction.
     */
    public void applyScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        setScale(scale, scale);
    }

    public void scaleUp() {
        if (view != null) {
            float scaleX = view.getScaleX() * (1 + scaleStep);
            float scaleY = view.getScaleY() * (1 + scaleStep);
            // Both axes are checked before either changes, so a step that would take one past 5 is
            // dropped and the scale stays as it was.
            if (scaleX <= maxScale && scaleY <= maxScale) {
                view.setScaleX(scaleX);
                view.setScaleY(scaleY);
                setScale(scaleX, scaleY);
            }
        }
    }

    public void scaleDown() {
        if (view != null) {
            float scaleX = view.getScaleX() * (1 - scaleStep);
            float scaleY = view.getScaleY() * (1 - scaleStep);
            // The same all-or-nothing rule applies at the lower limit of 0.1.
            if (scaleX > minScale && scaleY >= minScale) {
                view.setScaleX(scaleX);
                view.setScaleY(scaleY);
                setScale(scaleX, scaleY);
            }
        }
    }

    /**
     * The third value is an x position on the landscape path and a y position on the portrait
     * path, matching applyTranslationX and applyTranslationY.
     */
    private float[] getScale(int angle) {
        SinkLog.i(TAG4, "getScale " + angle + "  display:" + displayWidth + "/" + displayHeight + "  devices:"
                + deviceWidth + "/" + deviceHeight + "  phone:" + phoneShortSide + "/" + phoneLongSide);
        float[] scale;
        if (!isLandscape()) { // 竖屏手机
            scale = getPortraitScale(angle);
        } else { // 横屏手机
            scale = getLandscapeScale(angle);
        }
        return scale;
    }

    /**
     * 横屏适配
     */
    private float[] getLandscapeScale(int angle) {
        float scaleX;
        float scaleY;
        float offsetX = (deviceWidth - displayWidth) / 2;
        // Integer division picks out odd quarter turns. For example, -270 gives 270 / 90 = 3,
        // which is odd, while 180 gives 2, which is even. Angles smaller than 90 in size count as
        // even.
        if (Math.abs(angle) / 90 % 2 == 1) { // 当前角度显示效果为宽高与当时投放手机的宽高一致的效果
            float[] floats = calculateScale((int) displayWidth, (int) displayHeight, 90, true, (int) displayWidth, (int) displayHeight);
            scaleX = floats[0];
            scaleY = floats[1];
            if ((angle + 360) % 360 == 90) { // 最大显示为手机的短边
                // Centres the scaled width on the device. For example, device width 1920, display
                // width 1080 and scaleX 0.5 give (1920 - 540) / 2 = 690.
                offsetX = (deviceWidth - displayWidth * scaleX) / 2;
            } else { // (angle + 360) % 360 == 270 最大显示为手机的长边
                offsetX = (deviceWidth - displayWidth * scaleX) / 2;
            }
        } else { // 当前角度显示效果宽高为手机的宽高
            float[] floats = calculateScale((int) displayWidth, (int) displayHeight, 90, false, (int) displayWidth, (int) displayHeight);
            scaleX = floats[0];
            scaleY = floats[1];
        }
        SinkLog.i(TAG4, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + offsetX);
        float deviceRotateRatio = deviceWidth / displayHeight; // 设备在当前角度旋转后的宽高比
        float deviceRatio = deviceHeight / displayWidth; // 设备在当前角的宽高比
        // In mode 2, when device width over display height is at least device height over display
        // width, scaleY follows scaleX times cropScale, so both axes scale alike.
        switch (Preference.getInstance().getDisplayMode()) {
            case 2: // 最大裁切全屏
                // 当前宽高与屏幕宽高比小于最大旋转宽高比：只能按最大旋转高度的大小来投影，这时两边会出现空白
                // 反之，按旋转前的大小投影，会被裁剪
                if (deviceRotateRatio >= deviceRatio) {
                    scaleY = cropScale * scaleX;
                }
                break;
            default:
                break;
        }
        return new float[]{scaleX, scaleY, offsetX};
    }

    /**
     * 竖屏适配
     */
    private float[] getPortraitScale(int angle) {
        float scaleX;
        float scaleY;
        float offsetX;
        float offsetY = (deviceHeight - displayHeight) / 2;
        float shortOffset;
        float longOffset;
        float deviceRatio = deviceWidth / deviceHeight;
        float screenRatio = displayWidth / displayHeight;
        SinkLog.i(TAG4, "getPortraitScale " + deviceRatio + "/" + screenRatio);
        float showShortSide = phoneShortSide;
        float showLongSide = phoneLongSide;
        // A display wider than it is tall swaps the phone's sides, so the fit is computed for the
        // turned picture.
        if (displayWidth > displayHeight) { // 当电视处于横屏状态
            showShortSide = phoneLongSide;
            showLongSide = phoneShortSide;
        }

        int displayMode = Preference.getInstance().getDisplayMode();
        if (Math.abs(angle) / 90 % 2 == 0) { // 当前角度显示效果与原投放效果宽高一致，angle = {0, 180, -180}
            float[] floats = calculateScale((int) showShortSide, (int) showLongSide, 90, true, (int) displayWidth, (int) displayHeight);
            scaleX = floats[0];
            scaleY = floats[1];
            // 以电视当前角度为参考系
            if ((angle + 360) % 360 == 0) { // 当前角度显示效果方向与电视相同
                if (deviceRatio > screenRatio) {
                    if (displayMode == 2) { // 最大裁剪全屏
                        // This is half the overflow of the scaled height. For example, scaleY 1.5
                        // and a display height of 1000 give 250.
                        shortOffset = (scaleY - 1) / 2 * displayHeight;
                        offsetY = shortOffset;
                    } else { // 不裁剪，左右留空
                        offsetY = (deviceHeight - displayHeight) / 2;
                    }
                } else { // 上下留空
                    offsetY = (deviceHeight - displayHeight) / 2;
                }
            } else { // (angle + 360) % 360 == 180
                if (deviceRatio > screenRatio) { // 上下黑边
                    if (displayMode == 2) { // 最大裁剪全屏
                        shortOffset = (scaleY - 1) / 2 * displayHeight; // 角度为0时的顶部黑边
                        longOffset = scaleY * displayHeight - deviceHeight; // 角度变化后底部会增加
                        // Continuing the example with a device height of 1920: longOffset = 1500 -
                        // 1920 = -420, so offsetY = 250 + 420 = 670.
                        offsetY = shortOffset - longOffset; // 顶部会减少，可能会出现底部无裁剪的情况
                    } else { // 左右留空，为原始大小的宽高时的顶部黑边
                        offsetY = (deviceHeight - displayHeight) / 2;
                    }
                } else { // 左右留空
                    offsetY = (deviceHeight - displayHeight) / 2;
                }
            }
        } else { // mAngle = {90, -270, 270, -90}, 当前角度显示效果宽高与电视投屏效果宽高正好颠倒，左右会出现黑边
            // 缩放比例的变化为此消彼长，始终会出现黑边
            float[] floats = calculateScale((int) showShortSide, (int) showLongSide, 90, false, (int) displayWidth, (int) displayHeight);
            scaleX = floats[0];
            scaleY = floats[1];
        }
        // 当手机横屏时，宽度处理，投放手机原始状态是横屏
        offsetX = (displayWidth / displayHeight)
                / (phoneShortSide / phoneLongSide);
        SinkLog.i(TAG4, "getPortraitScale " + angle + "   scale:" + scaleX + "/" + scaleY + "/" + offsetY +
                "   offsetX:" + offsetX);
        return new float[]{scaleX * offsetX, scaleY, offsetY};
    }

    /**
     * 计算竖屏状态下，渐变的缩放比例
     *
     * @param phoneShortSide 投屏时手机状态为竖屏下的短边
     * @param phoneLongSide  投屏时手机状态为竖屏下的长边
     * @param baseAngle      缩放比例计算参考的角度
     * @param portrait       是否按竖屏计算显示尺寸
     * @param screenWidth    投屏显示在电视端当前旋转角度的宽度
     * @param screenHeight   投屏显示在电视端当前旋转状态的高度
     * @return 某角度旋转过程中的缩放比例：{x, y}
     */
    private float[] calculateScale(int phoneShortSide, int phoneLongSide, int baseAngle, boolean portrait,
                                   int screenWidth, int screenHeight) {
        int[] size = SinkUtils.calculateDisplaySize(portrait, phoneShortSide, phoneLongSide,
                outParameters);
        SinkLog.i(TAG4, "calculateScale newSize:" + size[0] + "/" + size[1]);
        float xStep = (size[0] - screenWidth) / (float) maxAngle;
        float yStep = (size[1] - screenHeight) / (float) maxAngle;
        float x = xStep * baseAngle + screenWidth;
        float y = yStep * baseAngle + screenHeight;
        return new float[]{x / screenWidth, y / screenHeight};
    }

    /**
     * 按目标角度旋转画面，未知投放手机宽高时先初始化
     */
    public void rotate(float angle, long duration, OutParameters outParameters, boolean isPortrait) {
        this.outParameters = outParameters;
        // Runs only while a side is unknown (≤ 0); once both sides are set, later calls skip the
        // lookup. outParameters must be non-null here because sourceUid is read from it.
        if (phoneShortSide <= 0 || phoneLongSide <= 0) {
            LelinkDeviceBean deviceBean = null;
            if (!TextUtils.isEmpty(outParameters.sourceUid)) {
                deviceBean = Session.getInstance().deviceBeans.get(outParameters.sourceUid);
            }
            if (deviceBean != null && deviceBean.sWidth > 0 && deviceBean.sHeight > 0) {
                SinkLog.i(TAG4, "rotate get source wh:" + deviceBean.sWidth + "/" + deviceBean.sHeight);
                phoneShortSide = Math.min(deviceBean.sWidth, deviceBean.sHeight);
                phoneLongSide = Math.max(deviceBean.sWidth, deviceBean.sHeight);

            } else {
                // Without a uid or a positive source size, the current display size is used
                // instead.
                phoneShortSide = Math.min(displayWidth, displayHeight);
                phoneLongSide = Math.max(displayWidth, displayHeight);
            }
        }

        float angle2 = view.getRotation();
        // The current rotation is truncated toward zero to whole quarter turns before the request
        // is added. A view caught at 130 degrees therefore counts as 90, and a request of 90 then
        // gives a target of 180. Likewise, -130 counts as -90.
        float rotateAngle = (int) (angle2 / 90) * 90;
        float targetAngle = angle + rotateAngle;

        SinkLog.i(TAG4, "rotate:" + angle + "  start:" + rotateAngle + "  target:" + targetAngle);
        float[] floats;
        if (((int) Math.abs(targetAngle)) % 360 / 90 % 2 == 0) {
            floats = getScale((int) targetAngle);
        } else {
            floats = getScale((int) targetAngle);
        }
        float scaleX = floats[0];
        float scaleY = floats[1];
        float offset = floats[2];
        // The loading indicator gets the same target and duration, so both turn together.
        loadingAnimation.animateRotation(duration, targetAngle);
        if (!isLandscape()) { // 竖屏手机
            applyTranslationY(duration, targetAngle, scaleX, scaleY, offset, isPortrait);
        } else {
            applyTranslationX(duration, targetAngle, scaleX, scaleY, offset, isPortrait);
        }

    }

    /**
     * 横屏机器，x轴平移动画
     */
    private void applyTranslationX(long duration, float rotation, float scaleX, float scaleY, float x,
                                   boolean isPortrait) {
        // When isPortrait is false, the new state is set at once with no animation. Otherwise
        // translation, rotation and both scales run together over duration.
        if (!isPortrait) {
            if (view != null) {
                view.setX(x);
                applyRotationAndScale(rotation, scaleX, scaleY);
            }
        } else {
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", view.getX(), x);
            startAnimation(duration, rotation, scaleX, scaleY, translationX);
        }
    }

    /**
     * 竖屏机器，y轴平移动画
     */
    private void applyTranslationY(long duration, float rotation, float scaleX, float scaleY, float y,
                                   boolean isPortrait) {
        if (!isPortrait) {
            if (view != null) {
                view.setY(y);
                applyRotationAndScale(rotation, scaleX, scaleY);
            }
        } else {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", view.getY(), y);
            startAnimation(duration, rotation, scaleX, scaleY, translationY);
        }
    }

    /**
     * There is no null check here; both callers test the view first.
     */
    private void applyRotationAndScale(float rotation, float scaleX, float scaleY) {
        view.setRotation(rotation);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * 开始动画
     *
     * @param duration   持续时间
     * @param rotation   旋转角度
     * @param scaleX     x轴缩放比例
     * @param scaleY     y轴缩放比例
     * @param translateA ａ轴平移动画(x轴/y轴)
     */
    private void startAnimation(long duration, float rotation, float scaleX, float scaleY, ObjectAnimator translateA) {
        // Every animator starts from the view's current value, so a rotation issued mid-animation
        // continues from where the view is. All four animators share the duration and a linear
        // interpolator.
        if (view != null) {
            view.clearAnimation();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), rotation),
                    ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scaleX),
                    ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scaleY),
                    translateA
            );
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new LinearInterpolator());
            // The listener is given this instance together with the end rotation and scales.
            animatorSet.addListener(new RotateAnimatorListener(this, rotation, scaleX, scaleY));
            animatorSet.start();
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    private boolean isLandscape() {
        return landscape;
    }

    @Override
    public void release() {
        // Only adds a log line; the base release clears the session reference.
        super.release();
        SinkLog.i(TAG4, "release");
    }
}
