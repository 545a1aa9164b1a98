/*
 * Decides whether an incoming cast request may go ahead, using the authorization result from the
 * preempt manager, and sends the outcome back to the sender. Cloud user requests enter through
 * connectNet and are answered over the public cloud client. Local play requests enter through
 * connectCast and are answered with a pass-through message. When the result asks for a choice, the
 * request is cached by id and a prompt is shown; userOption later looks it up by that id, stores
 * the list type, and starts or stops the cast. lastOptionPlayInfo, lastPlayTime and sameCastInfo
 * carry state between calls so that a follow-up cast can be paired with a prompted one.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipDialog;
import com.hpplay.sdk.sink.business.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.PassSession;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送策略处理器,根据preemptManager返回的权限结果处理网络回来的用户操作
 */
public class PreemptProcessor {
    private final String TAG = "PT_PreemptProcessor";
    /**
     * Lazily created singleton. Only the context passed on the first getInstance call is kept, and
     * it is used for every later toast, dialog, broadcast and launch.
     */
    private static PreemptProcessor instance;
    Context context;
    private PreemptManager preemptManager;
    private Session session;
    /**
     * 保存network ID-cast user
     */
    private Map<String, NetCastUserBean> castUserBeans = new HashMap<>();
    /**
     * 保存session ID-cast parameter
     */
    private Map<String, OutParameters> playInfos = new HashMap<>();

    /**
     * 保存ID-inputBean
     */
    private Map<String, InputPreemptBean> preemptBeans = new HashMap<>();
    /**
     * 保存最近一次推送策略选择的参数
     */
    private OutParameters lastOptionPlayInfo = null;
    /**
     * 保存最近收到的投屏参数
     */
    private OutParameters currentPlayInfo = null;
    /**
     * 记录处理推送操作的时间戳
     */
    private long lastPlayTime = -1;

    /**
     * A cast treated as a follow-up of the prompted one: an audio-to-video pair within 4 s, or a
     * duplicate mirror request. It gets no prompt of its own and is started or stopped together
     * with the prompted cast. It is cleared after each user choice.
     */
    private OutParameters sameCastInfo = null;

    /**
     * Set through setDispatcher and may stay null; in that case the dispatcher start and stop
     * calls are skipped, but protocol stops and reports still run.
     */
    private Dispatcher dispatcher;
    /**
     * Created on the first delayed launch, on the thread that calls startActivityTip, so that
     * thread must have a Looper.
     */
    private Handler handler = null;

    private PreemptProcessor(Context context) {
        this.context = context;
        preemptManager = PreemptManager.getInstance(context);
        session = Session.getInstance();
    }

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static PreemptProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptProcessor(context);
        }
        return instance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }


    /**
     * 更新当前投屏的播放进度
     */
    public boolean updatePosition(OutParameters parameters, int position) {
        // Only the cast last passed to connectCast can be updated. Before any cast has arrived, or
        // for another session, nothing changes and false is returned.
        if (currentPlayInfo == null || !SinkUtils.matchesSession(currentPlayInfo.getKey(), parameters)) {
            SinkLog.i(TAG, "updatePosition ignore");
            return false;
        }
        SinkLog.i(TAG, "updatePosition entry/out: " + currentPlayInfo.getKey() + "/" + parameters.getKey() + " position:" + position);
        // Each update also sets positionUnit to 1, so the stored position is always read with that
        // unit.
        currentPlayInfo.position = position;
        currentPlayInfo.positionUnit = 1;
        return true;
    }

    /**
     * 根据已校验好的业务决定是否响应推送请求
     */
    public boolean connectNet(InputPreemptBean inputBean, NetCastUserBean userBean) {
        if (inputBean == null || userBean == null) {
            SinkLog.i(TAG, "connectNet ignore,invalid input preemptBean: " + inputBean + " userBean: " + userBean);
            return false;
        }
        // A nonzero forbidden status rejects the request before any auth lookup. A toast is shown
        // only if the feature supplies text, and no connect message is sent back in this case.
        int forbiddenCast = DeviceFeature.getForbiddenCastStatus();
        if (forbiddenCast != 0) {
            SinkLog.w(TAG, "connectNet forbiddenCast");
            String toast = DeviceFeature.getForbiddenToast(forbiddenCast);
            if (!TextUtils.isEmpty(toast)) {
                SinkToastUtil.showMessage(context, toast, Toast.LENGTH_SHORT);
            }
            return false;
        }
        AuthResultBean authResultBean = preemptManager.getAuthResult(inputBean);
        if (authResultBean == null) {
            SinkLog.i(TAG, "connectNet ignore,never should be here");
            return false;
        }
        // When prompts are disabled and the result is not 200, the preempt listener has already
        // been told inside shouldShowPreemptView. No connect message goes to the sender.
        if (!shouldShowPreemptView(inputBean, authResultBean)) {
            SinkLog.i(TAG, "connectNet ignore,don't show preemt view");
            return false;
        }
        NetCastConnectBean connectBean = new NetCastConnectBean();
        connectBean.sid = userBean.sid;
        SinkLog.i(TAG, "connectNet authResult: " + authResultBean.authResult);
        switch (authResultBean.authResult) {
            // 直接投屏
            case 200:
                connectBean.st = 2;
                connectBean.std = 3;
                // The accept message is sent before the server listener hears onConnect, so the
                // sender is answered even when no listener is registered.
                sendConnectBean(connectBean);
                IServerListener serverListener = ServerTaskManager.getInstance().getServerListener();
                if (serverListener != null)
                    serverListener.onConnect(0, CreateUtils.createClientInfoFromUser(userBean));
                return true;
            // 等待用户选则
            case 499:
                connectBean.st = 1;
                connectBean.std = 0;
                sendConnectBean(connectBean);
                //缓存userBean给处理UI回调用
                castUserBeans.put(userBean.sid, userBean);
                preemptBeans.put(userBean.sid, inputBean);
                //弹框要用inputBean
                showOptionView(inputBean.netType, userBean.sid, ID_TYPE_USER);
                break;
            // 拒绝
            default:
                connectBean.st = 3;
                connectBean.std = 3;
                sendConnectBean(connectBean);
                showBlackView(inputBean.netType, userBean.sid, ID_TYPE_USER);
        }
        // Only result 200 returns true. For 499 the decision is finished later by userOption; for
        // any other result the sender has been refused.
        return false;
    }

    /**
     * 根据已校验好的业务决定是否响应推送请求
     */
    public boolean connectCast(InputPreemptBean inputBean, OutParameters playInfo) {
        if (inputBean == null || playInfo == null) {
            SinkLog.i(TAG, "connectCast play ignore,invalid input preemptBean: " + inputBean + " playInfo: " + playInfo);
            return false;
        }
        SinkLog.i(TAG, "connectCast playInfo out: " + System.identityHashCode(playInfo));
        // Stored before the forbidden check, so updatePosition can match this cast even if it is
        // refused right after.
        currentPlayInfo = playInfo;
        int forbiddenCast = DeviceFeature.getForbiddenCastStatus();
        if (forbiddenCast != 0) {
            SinkLog.w(TAG, "connectCast forbiddenCast");
            String toast = DeviceFeature.getForbiddenToast(forbiddenCast);
            if (!TextUtils.isEmpty(toast)) {
                SinkToastUtil.showMessage(context, toast, Toast.LENGTH_SHORT);
            }
            // A forbidden cast is stopped immediately, which also stops and reports any remembered
            // sameCastInfo.
            stopConnect(playInfo);
            return false;
        }
        // Pairs a video cast with the audio cast that was just prompted. The previous cast had
        // protocol 2, mime 101 (audio, per reportEnd) and castType 2; the new one has the same
        // source IP, the same protocol, castType 1 and mime 102 (video), and arrives within 4000
        // ms. Example: prompted at t=10000, new at t=13500 gives 3500 ≤ 4000, so it is remembered.
        // At t=14500 the gap is 5000 and it falls through to a normal check.
        if (lastOptionPlayInfo != null && TextUtils.equals(lastOptionPlayInfo.sourceIp, playInfo.sourceIp)
                && lastOptionPlayInfo.protocol == 2
                && lastOptionPlayInfo.mimeType == 101
                && lastOptionPlayInfo.castType == 2
                && playInfo.protocol == lastOptionPlayInfo.protocol
                && playInfo.castType == 1
                && playInfo.mimeType == 102
                && (System.currentTimeMillis() - lastPlayTime <= 4000)) {
            SinkLog.i(TAG, "connectCast same video cast");
            // No prompt and no auth check are done here. The cast is started or stopped along with
            // the prompted one when the user answers in userOption.
            sameCastInfo = playInfo;
            //在onStop的时候处理
        } else {
            SinkLog.i(TAG, "connectCast play space: " + (System.currentTimeMillis() - lastPlayTime));
            // A second mirror request (castType 2, mime 101 or 102 on both sides) that duplicates
            // the prompted one is also remembered rather than prompted again. Unlike the branch
            // above, no time limit applies.
            if (lastOptionPlayInfo != null && lastOptionPlayInfo.castType == 2 && playInfo.castType == 2 &&
                    (playInfo.mimeType == 101 || playInfo.mimeType == 102) &&
                    (lastOptionPlayInfo.mimeType == 101 || lastOptionPlayInfo.mimeType == 102)
                    && SinkUtils.isDuplicateParameters(lastOptionPlayInfo, playInfo)) {
                SinkLog.i(TAG, "connectCast same mirror cast");
                sameCastInfo = playInfo;
            } else {
                // Any earlier pairing is dropped before a fresh auth check, so stopConnect and
                // userOption act only on this request.
                sameCastInfo = null;
                AuthResultBean authResultBean = preemptManager.getAuthResult(inputBean);
                if (authResultBean == null) {
                    SinkLog.i(TAG, "connectCast play ignore,never should be here");
                    return false;
                }
                if (!shouldShowPreemptView(inputBean, authResultBean)) {
                    SinkLog.i(TAG, "connectCast ignore,don't show preemt view");
                    stopConnect(playInfo);
                    return false;
                }
                switch (authResultBean.authResult) {
                    case 200:
                        // The pass-through reply is only sent when netType is 101. For other net
                        // types the cast proceeds without one.
                        if (inputBean.netType == 101) {
                            HarassBean harassBean = new HarassBean();
                            harassBean.st = 2;
                            harassBean.std = 3;
                            connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                        }
                        // True tells the caller the cast may start now. Every other path returns
                        // false.
                        return true;
                    case 499:
                        // Only prompted casts set these two fields, so follow-up pairing can only
                        // attach to a cast that is waiting for a choice.
                        lastOptionPlayInfo = playInfo;
                        lastPlayTime = System.currentTimeMillis();
                        SinkLog.i(TAG, "connectCast playInfo key: " + playInfo.getKey());
                        // The play key is the id shown to the prompt, and userOption uses it to
                        // find this playInfo and its input bean again.
                        playInfos.put(playInfo.getKey(), playInfo);

                        preemptBeans.put(playInfo.getKey(), inputBean);
                        if (inputBean.netType == 101) {
                            HarassBean harassBean = new HarassBean();
                            harassBean.st = 1;
                            harassBean.std = 0;
                            connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                        }
                        showOptionView(inputBean.netType, playInfo.getKey(), ID_TYPE_PLAY);
                        break;
                    // 453 shows the reject view and then stops the cast. A result code that
                    // matches no case leaves the switch without any action and returns false.
                    case 453:
                        if (inputBean.netType == 101) {
                            HarassBean harassBean = new HarassBean();
                            harassBean.st = 3;
                            harassBean.std = 3;
                            connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                        }
                        showBlackView(inputBean.netType, playInfo.getKey(), ID_TYPE_PLAY);
                        stopConnect(playInfo);
                        break;
                }
            }
        }
        return false;
    }

    private boolean shouldShowPreemptView(InputPreemptBean inputBean, AuthResultBean authResultBean) {
        // Returns false only when the preference turns prompts off and the result is not 200; a
        // 200 result always passes.
        boolean showPreempt = true;
        SinkLog.i(TAG, "connectCast getPreemptViewShow:" + Preference.getInstance().isPreemptViewShow());
        SinkLog.i(TAG, "connectCast authResult.authResult:" + authResultBean.authResult);
        if (!Preference.getInstance().isPreemptViewShow() && authResultBean.authResult != 200) {
            showPreempt = false;
            if (Session.getInstance().preemptListener != null) {
                // The listener gets a copy of the input. Its listType comes from the cached
                // preempt entry, or is 100 when there is none.
                PreemptInfo preemptInfo = inputBean.copy();
                CachedPreemptBean cachedPreemptBean = authResultBean.cachedPreemptBean;
                if (cachedPreemptBean == null) {
                    preemptInfo.listType = 100;
                } else {
                    preemptInfo.listType = cachedPreemptBean.listType;
                }
                Session.getInstance().preemptListener.onRejectConnect(preemptInfo);
            }
        }
        return showPreempt;
    }

    /**
     * 清理缓存并停止动作
     */
    public void handleStop(OutParameters playInfo) {
        // A null playInfo or an empty key is ignored, so no cached state changes.
        if (playInfo == null || TextUtils.isEmpty(playInfo.getKey())) {
            SinkLog.w(TAG, "handleStop invalid input");
            return;
        }
        // At most one entry is removed. The break right after remove keeps the loop from stepping
        // the HashMap iterator again after the map has changed.
        for (String id : playInfos.keySet()) {
            OutParameters info = playInfos.get(id);
            if (SinkUtils.matchesSession(info.getKey(), playInfo)) {
                playInfos.remove(id);
                SinkLog.i(TAG, "handleStop remove playInfo " + info);
                // The follow-up window closes if the stopped cast is the one that was prompted, so
                // a later cast cannot pair with it.
                if (lastOptionPlayInfo != null && SinkUtils.matchesSession(info.getKey(), lastOptionPlayInfo)) {
                    SinkLog.i(TAG, "handleStop remove equal mLastOptionPlayInfo");
                    lastOptionPlayInfo = null;
                    lastPlayTime = -1;
                }
                // sameCastInfo is cleared only when the stopped cast duplicates it. Otherwise it
                // stays for the pending userOption.
                if (SinkUtils.isDuplicateParameters(playInfo, sameCastInfo)) {
                    sameCastInfo = null;
                }
                break;
            }
        }
    }

    /**
     * 用户选择处理策略
     */
    public void userOption(int option, String id, int idType) {
        // id is the sid or play key that was passed to the prompt. An unknown id, including a
        // repeated answer after the prompt was handled elsewhere, does nothing.
        InputPreemptBean preemptBean = preemptBeans.get(id);
        if (preemptBean == null) {
            SinkLog.w(TAG, "userOption, can not find valid input preemptBean");
            return;
        }
        SinkLog.i(TAG, "userOption, option: " + option);
        // OPTION_ONE maps to LIST_ONE and OPTION_TWO to LIST_TWO. Every other option, including
        // unknown values, stores LIST_THREE. This is saved before idType is checked, so
        // ID_TYPE_QUERY answers store it too.
        if (option == OPTION_ONE) {
            PreemptSaver.getInstance(context).setListType(preemptBean, LIST_ONE);
        } else if (option == OPTION_TWO) {
            PreemptSaver.getInstance(context).setListType(preemptBean, LIST_TWO);
        } else {
            PreemptSaver.getInstance(context).setListType(preemptBean, LIST_THREE);
        }
        if (idType == ID_TYPE_USER) {
            NetCastUserBean userBean = castUserBeans.get(id);
            if (userBean == null) {
                SinkLog.w(TAG, "userOption can not find valid castUserBean");
                return;
            }
            NetCastConnectBean connectBean = new NetCastConnectBean();
            connectBean.sid = userBean.sid;
            // Options one and three accept, and only they call acceptPreempt and onConnect.
            // Options two and four refuse with std 2, and option five refuses with std 1.
            switch (option) {
                case OPTION_ONE:
                case OPTION_THREE:
                    preemptManager.acceptPreempt(preemptBean);
                    connectBean.st = 2;
                    connectBean.std = 2;
                    IServerListener serverListener = ServerTaskManager.getInstance().getServerListener();
                    if (serverListener != null)
                        serverListener.onConnect(0, CreateUtils.createClientInfoFromUser(userBean));
                    break;
                case OPTION_TWO:
                case OPTION_FOUR:
                    connectBean.st = 3;
                    connectBean.std = 2;
                    break;
                case OPTION_FIVE:
                    connectBean.st = 3;
                    connectBean.std = 1;
                    break;
            }
            // The reply is sent for every option. An option outside one to five keeps the st and
            // std values the new bean starts with.
            sendConnectBean(connectBean);
        } else if (idType == ID_TYPE_PLAY) {
            OutParameters playInfo = playInfos.get(id);
            // The prompted playInfo may already be gone if handleStop removed it. The remembered
            // follow-up cast is then used as the target instead.
            if (playInfo == null && sameCastInfo == null) {
                SinkLog.w(TAG, "userOption can not find valid playInfo");
                return;
            }
            if (playInfo == null) {
                playInfo = sameCastInfo;
            }
            HarassBean harassBean = new HarassBean();
            boolean stopAll = false;
            switch (option) {
                case OPTION_ONE:
                case OPTION_THREE:
                    harassBean.st = 2;
                    harassBean.std = 2;
                    break;
                case OPTION_TWO:
                case OPTION_FOUR:
                    harassBean.st = 3;
                    harassBean.std = 2;
                    stopAll = true;
                    break;
                case OPTION_FIVE:
                    harassBean.st = 3;
                    harassBean.std = 1;
                    stopAll = true;
                    break;
            }
            // The sender is answered before the cast is started or stopped.
            connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            if (stopAll) {
                // stopConnect also stops and reports sameCastInfo, so refusing the prompt ends the
                // paired cast as well.
                stopConnect(playInfo);
            } else {
                // The choice is recorded as accepted before the dispatcher starts the cast.
                preemptManager.acceptPreempt(preemptBean);
                if (dispatcher != null) {
                    dispatcher.startCastAfterPreempt(playInfo);
                    // A remembered companion is started as well, unless it is the chosen cast itself.
                    if (sameCastInfo != null && sameCastInfo != playInfo) {
                        dispatcher.startCastAfterPreempt(sameCastInfo);
                    }
                }
            }
            // The follow-up state is reset after any choice, so a later cast is not paired with
            // one that has already been decided.
            lastOptionPlayInfo = null;
            lastPlayTime = -1;
            sameCastInfo = null;
        } else if (idType == ID_TYPE_QUERY) {// 查询类型不做任何响应
            SinkLog.i(TAG, "userOption ID_TYPE_QUERY do nothing " + id);
        }
    }

    /**
     * 显示弹框或者进程序选择
     */
    private void showOptionView(int netType, String id, int idType) {
        // Prompts are shown only in preempt mode 2. In other modes the request stays cached with
        // nobody to answer it.
        int preemptMode = preemptManager.getPreemptMode();
        if (preemptMode != 2) {
            SinkLog.w(TAG, "showOptionView ignore, preemptMode:" + preemptMode);
            return;
        }
        // While a cast is playing, the prompt is drawn inside the current activity with show type
        // 100. Nothing is shown if that activity is not a BusinessActivityEntity or has no
        // business entity.
        if (hasActiveCast()) {//有投屏时弹框
            if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                BusinessEntity businessEntity = ((BusinessActivityEntity) LelinkManager.getInstance().iActivity).getBusinessEntity();
                if (businessEntity != null) {
                    businessEntity.popHarassView(netType, 100, id, idType);
                    SinkLog.i(TAG, "showOptionView pop new user view");
                }
            }
        } else {
            // With no active cast, devices that pass the DeviceFeature check first try an
            // in-process dialog. TipActivity is launched when the dialog fails or on other
            // devices.
            if (DeviceFeature.isHi3798Mv310() && startDialog(context, 100, netType, id, idType)) {
                // 弹框成功,不再拉起页面
            } else {
                startActivityTip(TYPE_FIRST, 100, netType, id, idType);
                SinkLog.i(TAG, "showOptionView start new user ac");
            }
        }
    }

    /**
     * 显示被拒提示框或进程序弹窗
     *
     * @param idType ID_TYPE_USER ID_TYPE_PLAY
     */
    public void showBlackView(int netType, String id, int idType) {
        int preemptMode = preemptManager.getPreemptMode();
        if (preemptMode != 2) {
            SinkLog.w(TAG, "showBlackView ignore, preemptMode:" + preemptMode);
            return;
        }
        boolean hasCast = hasActiveCast();
        // Stored as "<windowStartMillis>*<count>". A missing, malformed or unparsable value leaves
        // blackTime at 0, which counts as more than an hour ago.
        String blackInfo = Preference.getInstance().getBlackTipInfo();
        long blackTime = 0;//计数开始时间
        int blackCount = 0;
        boolean tipFlag = false;//是否需要弹出提示
        if (!TextUtils.isEmpty(blackInfo) && blackInfo.contains("*")) {
            String[] strings = blackInfo.split("\\*");
            if (strings.length > 1) {
                try {
                    blackTime = Long.valueOf(strings[0]);
                    blackCount = Integer.valueOf(strings[1]);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    blackCount = 0;
                }
            }
        }
        //间隔超过1小时,清除次数
        if (System.currentTimeMillis() - blackTime > 3600 * 1000) {
            // Starts a new one-hour window with count 1 and shows the tip. Within a window, gaps
            // under 500 ms from the window start are dropped, and up to 3 tips show in total.
            // Example: stored "1000000*1", now 1002000: the gap is 2000, neither over 3600000 nor
            // under 500, and count 1 < 3, so the tip shows and "1000000*2" is stored. Once the
            // count reaches 3, tips stop until 3600 s after 1000000.
            tipFlag = true;
            blackCount = 1;
            blackTime = System.currentTimeMillis();
            Preference.getInstance().setBlackTipInfo(blackTime + "*" + blackCount);
        } else if (System.currentTimeMillis() - blackTime < 500) {
            // 间隔小于500毫秒需要过滤掉相关的弹窗提示时机
            SinkLog.w(TAG, "tip space less than 500ms");
        } else {
            // 弹窗显示次数小于3次的情况
            if (blackCount < 3) {
                tipFlag = true;
                blackCount++;
                Preference.getInstance().setBlackTipInfo(blackTime + "*" + blackCount);
            }
        }
        SinkLog.i(TAG, "onConnect blackCount: " + blackCount);
        // Reject prompts use show type 2, shown in place while a cast is active and otherwise
        // through TipActivity.
        if (tipFlag) {
            if (hasCast) {//有投屏弹框.
                if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                    BusinessEntity businessEntity = ((BusinessActivityEntity) LelinkManager.getInstance().iActivity).getBusinessEntity();
                    if (businessEntity != null) {
                        businessEntity.popHarassView(netType, 2, id, idType);
                        SinkLog.i(TAG, "onConnect pop black user view");
                    }
                }
            } else {
                startActivityTip(TYPE_FIRST, 2, netType, id, idType);
                SinkLog.i(TAG, "onConnect start black user ac");
            }
        }
    }

    /**
     * 弹框
     *
     * @param idType   ID_TYPE_USER or ID_TYPE_PLAY
     */
    private boolean startDialog(Context context, int type, int netType, String id, int idType) {
        // When the partner flag is set, three screensaver-related broadcasts go out before the
        // dialog is shown.
        if (DeviceFeature.partnerTvEnabled) {
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
        }
        SinkLog.i(TAG, "startDialog netType:" + netType);
        try {
            // The dialog uses the context argument, while the broadcasts above use the stored
            // field.
            TipDialog tipDialog = new TipDialog(context, type, netType, id, idType);
            tipDialog.show();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "startDialog fail", e);
            return false;
        }
    }

    /**
     * 拉起弹框
     *
     * @param idType   ID_TYPE_USER or ID_TYPE_PLAY
     */
    private void startActivityTip(int type, int showType, int netType, String id, int idType) {
        // With the partner flag set and the screensaver not blocked, TipActivity is launched
        // through StartAppUtil with a JSON description. Otherwise it is started with a plain
        // intent carrying the same five values.
        if (!SinkConfig.screensaverBlocked && DeviceFeature.partnerTvEnabled) {
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(this.context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            String tipParams = buildTipParams(type, showType, netType, id, idType);
            // startupUrl is a list of key/value/type entries naming this package and TipActivity.
            // The five prompt values from buildTipParams are spliced in between the fixed entries.
            String tipJson = "{" +
                    "\"startupType\":4," +
                    "\"startupUrl\":[" +
                    "{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"}," +
                    "{\"key\":\"packageName\",\"value\":\"" + context.getPackageName() + "\",\"type\":\"String\"}," +
                    "{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.TipActivity\",\"type\":\"String\"}," +
                    tipParams +
                    ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}" +
                    "]}\n";
            SinkLog.i(TAG, "startActivity partner param:" + tipJson);
            // While the screensaver is dreaming, the launch is posted 1200 ms later instead of run
            // at once.
            if (DeviceFeature.isScreenSaverDreaming(context)) {//屏保时延迟拉起
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(() -> StartAppUtil.getInstance().startApp(context, tipJson), 1200);
            } else {
                StartAppUtil.getInstance().startApp(context, tipJson);
            }
            // Returns so the plain intent launch below is not also made.
            return;
        }
        Intent intent = new Intent(context, TipActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("showtype", showType);
        intent.putExtra("nettype", netType);
        intent.putExtra("id", id);
        intent.putExtra("idType", idType);
        // Needed because the stored context may not be an Activity, and Android requires a new
        // task to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivitySafe(context, intent);

    }

    /**
     * Returns the five JSON objects joined by commas, without brackets, so the result can sit
     * inside the caller's array. If any step throws, an empty string is returned. id is
     * URL-encoded as UTF-8.
     */
    private String buildTipParams(int type, int showType, int netType, String id, int idType) {
        String tipParams = "";
        JSONObject typeObj;
        JSONObject showtypeObj;
        JSONObject netTypeObj;
        JSONObject idObj;
        JSONObject idTypeObj;
        try {
            typeObj = new JSONObject();
            typeObj.put("key", "type");
            typeObj.put("value", type);
            typeObj.put("type", "int");

            showtypeObj = new JSONObject();
            showtypeObj.put("key", "showtype");
            showtypeObj.put("value", showType);
            showtypeObj.put("type", "int");

            netTypeObj = new JSONObject();
            netTypeObj.put("key", "nettype");
            netTypeObj.put("value", netType);
            netTypeObj.put("type", "int");

            idObj = new JSONObject();
            idObj.put("key", "id");
            idObj.put("value", URLEncoder.encode(id, "utf-8"));
            idObj.put("type", "String");

            idTypeObj = new JSONObject();
            idTypeObj.put("key", "idType");
            idTypeObj.put("value", idType);
            idTypeObj.put("type", "int");
            tipParams = typeObj.toString() + "," + showtypeObj.toString()
                    + "," + netTypeObj.toString() + "," + idObj.toString()
                    + "," + idTypeObj.toString();

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return tipParams;
    }

    /**
     * 发送通知消息给手机 走公有云协议
     */
    private void sendConnectBean(NetCastConnectBean connectBean) {
        // The connect message goes out on the public cloud client, and a cloud connect report is
        // made for the same sid.
        PublicCastClient.getInstanceFromApplication().sendConnectMessage(connectBean);
        SinkDataReport.getInstance().reportCloudConnect(connectBean.sid, true);
    }

    /**
     * 发送通知消息给手机 走私有协议
     */
    private void connectLocal(String userSessionID, String realSessionID, HarassBean bean) {
        // The pass session is found by the sender's uid. If it is missing or has an empty
        // protocol, no message is sent.
        PassSession castSession = session.getParser(context).getPassSession(userSessionID);
        if (castSession == null || TextUtils.isEmpty(castSession.protocol)) {
            SinkLog.w(TAG, "connectLocal get passSessionID failed " + castSession);
            return;
        }
        String message;
        message = MessageCreator.getHarassMessage(context, realSessionID, bean);
        // The send result is only logged; a failed send is not retried.
        SinkLog.i(TAG, "connectLocal result: " + session.protocolParams.protocolController.sendPassThroughData(userSessionID, message, 4));
    }

    /**
     * 停止当前正在处理的投屏
     */
    private void stopConnect(OutParameters playInfo) {
        SinkLog.i(TAG, "stopConnect");
        if (dispatcher != null) {
            // Each stopped key is recorded in stoppedParameters, in addition to the dispatcher
            // stop.
            dispatcher.stopCast(playInfo);
        }
        session.protocolParams.stoppedParameters.put(playInfo.getKey(), playInfo);
        if (sameCastInfo != null) {
            session.protocolParams.stoppedParameters.put(sameCastInfo.getKey(), playInfo);
            if (dispatcher != null) {
                dispatcher.stopCast(sameCastInfo);
            }
        }
        // The flag passed to the protocol controller is false while any cast session remains and
        // true when none do. The same flag is used for the paired cast.
        if (hasActiveCast()) {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            session.protocolParams.protocolController.stop(playInfo.getKey(), false);
            if (sameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo  " + sameCastInfo.getKey());
                session.protocolParams.protocolController.stop(sameCastInfo.getKey(), false);
            }
        } else {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            session.protocolParams.protocolController.stop(playInfo.getKey(), true);
            if (sameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo " + sameCastInfo.getKey());
                session.protocolParams.protocolController.stop(sameCastInfo.getKey(), true);
            }
        }
        // An end report is made for the stopped cast and, if present, for the paired one.
        reportEnd(playInfo);
        if (sameCastInfo != null) {
            reportEnd(sameCastInfo);
        }
    }

    /**
     * 投屏结束
     */
    private void reportEnd(OutParameters parameters) {
        if (parameters == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "reportEnd");
        // Only mime types 101, 102 and 103 (audio, video and photo, per the logs) are reported;
        // any other type is silently skipped.
        switch (parameters.mimeType) {
            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(parameters);
                break;
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                // Video end is reported with zero, empty and 0L values for the remaining
                // arguments.
                CastDataReport.reportVideoEnd(parameters, 0, 0, "", 0L, 0L);
                break;
            case 103:
                CastDataReport.reportPhotoEnd(parameters);
                SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否有投屏
     */
    private boolean hasActiveCast() {
        // Any entry in the protocol's castSessions counts as an active cast. This decides both
        // where prompts are shown and which stop flag is used.
        if (session.protocolParams.castSessions.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the three id maps and releases the manager. The singleton, currentPlayInfo and the
     * follow-up fields stay as they are.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        castUserBeans.clear();
        playInfos.clear();
        preemptBeans.clear();
        if (preemptManager != null) {
            preemptManager.release();
        }
    }

    // The entry points under the names the dispatcher, the bridge and the dialogs call.
    public boolean preempt(InputPreemptBean inputBean, OutParameters playInfo) {
        return connectCast(inputBean, playInfo);
    }

    public boolean process(InputPreemptBean inputBean, NetCastUserBean userBean) {
        return connectNet(inputBean, userBean);
    }

    /**
     * onStop and onCastStop run the same cleanup.
     */
    public void onStop(OutParameters playInfo) {
        handleStop(playInfo);
    }

    public void onCastStop(OutParameters playInfo) {
        handleStop(playInfo);
    }

    public void handleOption(int option, String id, int idType) {
        userOption(option, id, idType);
    }

    /**
     * Goes straight to the reject view, under the same mode check and hourly limit as above.
     */
    public void handlePreempt(int netType, String id, int idType) {
        showBlackView(netType, id, idType);
    }

    // 云端投屏用户
    public static final int ID_TYPE_USER = 1;
    // 投屏播放
    public static final int ID_TYPE_PLAY = 2;
    // 查询接口
    public static final int ID_TYPE_QUERY = 3;

    // 无选择
    public static final int TYPE_NONE = 0;
    // 旧弹框
    public static final int TYPE_FIRST = 1;
    ///新弹框1
    public static final int TYPE_NEW_CON = 2;
    ///新弹框2
    public static final int TYPE_BACK_CON = 3;

    ///新弹框 同意并切换
    public static final int OPTION_ONE = 1;
    ///新弹框 拒绝本次
    public static final int OPTION_TWO = 2;
    ///新弹框 默认允许
    public static final int OPTION_THREE = 3;
    ///新弹框 默认拒绝
    public static final int OPTION_FOUR = 4;
    ///新弹框 默认不切换
    public static final int OPTION_FIVE = 5;

    // 默认允许
    public static final int LIST_ONE = 1;
    // 默认拒绝
    public static final int LIST_TWO = 2;
    // 始终询问
    public static final int LIST_THREE = 3;

}
