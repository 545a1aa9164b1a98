/*
 * Maps JSON text onto the SDK's bean classes and back, using reflection for flat beans and
 * hand-written readers for nested ones. fromJson creates an empty bean from the requested class
 * and picks a path by instanceof. Flat beans go straight to fillBeanFields. Each parseX method
 * reads its top-level keys, builds fresh nested objects and calls fillBeanFields again on the
 * string form of each nested JSON object. toJsonObject writes the same six field types back out,
 * and toJsonArray copies arrays of objects into key-sorted objects whose values are all strings.
 * Apart from the log tag there is no shared state, and the parsers catch their own exceptions,
 * leaving a partly filled bean rather than failing.
 */
package com.hpplay.sdk.sink.json;

import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.ADSceneBean;
import com.hpplay.sdk.sink.bean.ADSceneRequestBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.CastControlBean;
import com.hpplay.sdk.sink.bean.cloud.HeartBeatBean;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.InteractiveBean;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetElectronicBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.bean.cloud.NetVipAuth;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.ThirdPartyMonitorBean;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.widget.SortJSONObject;
import com.hpplay.sdk.sink.business.source.MediaSourceBean;
import com.hpplay.sdk.sink.business.source.MediaSourceDataBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the only field is TAG, so nothing here needs an instance of the
 * class.
 */
@Deprecated
public class JsonWrapper {
    /**
     * Log tag passed to every SinkLog call in this class.
     */
    private static final String TAG = "JsonWrapper";

    /**
     * Builds a bean of the requested class from a JSON string. clz needs a public no-arg
     * constructor. Any exception, including from that constructor, gives null. A class with no
     * matching branch returns the empty bean, not null, and only an error is logged.
     */
    public static <T> T fromJson(String json, Class<T> clz) {
        // Holds the result, which is non-null from newInstance onward unless an exception reaches
        // the catch below.
        T bean = null;
        try {
            // Class.newInstance calls the no-arg constructor and also propagates any exception
            // that constructor throws. An interface or abstract class fails here, so the List
            // branch below works only when clz is a concrete list type such as ArrayList.
            bean = clz.newInstance();
            // flat beans: only their public primitive, String and Object fields are filled
            if (bean instanceof AuthSDKBean.DataEntity.SwitchEntity
                    || bean instanceof AuthSDKBean.DataEntity.DlnaConfigEntity
                    || bean instanceof CapbilityBean
                    || bean instanceof HeartBeatBean
                    || bean instanceof InteractiveBean
                    || bean instanceof NetCastCommandBean
                    || bean instanceof NetCastConnectBean
                    || bean instanceof NetCastControlBean
                    || bean instanceof NetCastMirrorBean
                    || bean instanceof NetCastStatusBean
                    || bean instanceof NetCastUrlBean
                    || bean instanceof NetCastUserBean
                    || bean instanceof NetPassBean
                    || bean instanceof PlayerConfigBean.DataEntity
                    || bean instanceof ADRequestBean
                    || bean instanceof ADSceneRequestBean
                    || bean instanceof PraDeviceInfo
                    || bean instanceof LelinkDeviceBean
                    || bean instanceof ServerTaskBean
                    || bean instanceof TimeOutCheckBean
                    || bean instanceof ConnectBean
                    || bean instanceof AudioSecretStatusBean
                    || bean instanceof AudioSecretStopBean
                    || bean instanceof DanmakuBean
                    || bean instanceof DanmakuPropertyBean
                    || bean instanceof DescribeBean
                    || bean instanceof ErrorBean
                    || bean instanceof HarassBean
                    || bean instanceof MediaBean
                    || bean instanceof PassLeboBean
                    || bean instanceof PassThirdBean
                    || bean instanceof StaffBean
                    || bean instanceof CachedPreemptBean
                    || bean instanceof InputPreemptBean
                    || bean instanceof NetElectronicBean
                    || bean instanceof AuthPreIdBean
                    || bean instanceof VipAuthResultBean.VipAuthDataEntity.AuthInfo
                    || bean instanceof NetVipAuth
                    || bean instanceof CIBNHeatBean
                    || bean instanceof IMUploadLogBean
                    || bean instanceof UploadLogResult
                    ) {
                // The first matching branch wins, so a class in this group never reaches a
                // dedicated parser below. Any list or nested-bean field it has keeps its
                // constructor value, because fillBeanFields skips those types.
                fillBeanFields(json, bean);
            } else if (bean instanceof AuthSDKBean) {
                // AuthSDKBean and its ServListEntity have their own readers because they hold
                // nested objects and lists that the reflective path skips.
                parseAuthSDKBean(json, (AuthSDKBean) bean);
            } else if (bean instanceof AuthSDKBean.DataEntity.ServListEntity) {
                parseServListEntity(json, (AuthSDKBean.DataEntity.ServListEntity) bean);
            } else if (bean instanceof CastControlBean) {
                parseCastControlBean(json, (CastControlBean) bean);
            } else if (bean instanceof IMDNSBean) {
                parseIMDNSBean(json, (IMDNSBean) bean);
            } else if (bean instanceof ModuleBean) {
                parseModuleBean(json, (ModuleBean) bean);
            } else if (bean instanceof MediaSourceBean) {
                parseMediaSourceBean(json, (MediaSourceBean) bean);
            } else if (bean instanceof PlayerConfigBean) {
                // PlayerConfigBean itself comes here, while its DataEntity sits in the flat group
                // above and is filled by parsePlayerConfigBean through fillBeanFields.
                parsePlayerConfigBean(json, (PlayerConfigBean) bean);
            } else if (bean instanceof RefreshQRBean) {
                parseRefreshQRBean(json, (RefreshQRBean) bean);
            } else if (bean instanceof ShortUrlBean) {
                parseShortUrlBean(json, (ShortUrlBean) bean);
            } else if (bean instanceof SwitchBean) {
                parseSwitchBean(json, (SwitchBean) bean);
            } else if (bean instanceof ThirdPartyMonitorBean) {
                parseThirdPartyMonitorBean(json, (ThirdPartyMonitorBean) bean);
            } else if (bean instanceof ADBean) {
                parseADBean(json, (ADBean) bean);
            } else if (bean instanceof WaterMarkBean) {
                parseWaterMarkBean(json, (WaterMarkBean) bean);
            } else if (bean instanceof ResPositionInfoBean) {
                parseResPositionInfoBean(json, (ResPositionInfoBean) bean);
            } else if (bean instanceof ADSceneBean) {
                parseADSceneBean(json, (ADSceneBean) bean);
            } else if (bean instanceof ConferenceServiceInfo) {
                parseConferenceServiceInfo(json, (ConferenceServiceInfo) bean);
            } else if (bean instanceof PlayerInfoBean) {
                parsePlayerInfoBean(json, (PlayerInfoBean) bean);
            } else if (bean instanceof AuthResultBean) {
                parseAuthResultBean(json, (AuthResultBean) bean);
            } else if (bean instanceof VipAuthResultBean) {
                parseVipAuthResultBean(json, (VipAuthResultBean) bean);
            } else if (bean instanceof VipResInfoBean) {
                parseVipResInfoBean(json, (VipResInfoBean) bean);
            } else if (bean instanceof List) {
                // The cast is unchecked. Whatever the list's declared element type, it receives
                // the String values of the JSON array, appended after anything its constructor put
                // there.
                parseStringList(json, (List<String>) bean);
            } else if (bean instanceof ReverseControlBean) {
                parseReverseControlBean(json, (ReverseControlBean) bean);
            } else if (bean instanceof PinCodeBean) {
                parsePinCodeBean(json, (PinCodeBean) bean);
            } else {
                // No branch matched, so the bean is returned exactly as constructed, with json not
                // read at all.
                SinkLog.e(TAG, "miss bean " + bean);
            }
        } catch (Exception e) {
            // Each parser and fillBeanFields catch their own exceptions, so malformed json
            // normally yields a non-null bean holding whatever was set before the failure. This
            // catch mainly sees a failing newInstance, for example for a class without an
            // accessible no-arg constructor.
            bean = null;
            SinkLog.w(TAG, e);
            // The whole input string is written to the log, whatever its length.
            SinkLog.w(TAG, "fromJson failed origin data: " + json);
        }
        return bean;
    }

    /**
     * Copies top-level JSON values into the public fields of bean, matching by field name.
     * getFields also returns inherited public fields. Keys missing from the JSON leave the field
     * at its current value, so defaults set in a constructor survive.
     */
    public static void fillBeanFields(String json, Object bean) {
        try {
            // If the text cannot be parsed here, the catch below runs before any field is touched.
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // getFields returns public fields only, including inherited ones, and in no guaranteed
            // order.
            Field[] fields = bean.getClass().getFields();
            for (Field field : fields) {
                // Lets set succeed even when the bean's own class is not public.
                field.setAccessible(true);
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                boolean isPrivate = Modifier.isPrivate(field.getModifiers());
                // A key counts as present only if opt returns non-null. Fields whose key is absent
                // are never touched.
                if (!isStatic && !isPrivate && !field.isEnumConstant() && !field.isSynthetic() && jsonObject.opt(field.getName()) != null) {
                    // The match is on the exact type string. Boxed types such as Integer, as well
                    // as lists and nested beans, fall through to the warning and stay unset.
                    // Callers fill those by hand.
                    String genericType = field.getGenericType().toString();
                    // Example: for {"id":7,"name":"tv","tags":[1]} and fields int id, String name
                    // and List tags, id becomes 7 through optInt and name becomes "tv". tags only
                    // produces the warning below.
                    if ("int".equals(genericType)) {
                        field.set(bean, jsonObject.optInt(field.getName()));
                    } else if ("long".equals(genericType)) {
                        field.set(bean, jsonObject.optLong(field.getName()));
                    } else if ("double".equals(genericType)) {
                        field.set(bean, jsonObject.optDouble(field.getName()));
                    } else if ("boolean".equals(genericType)) {
                        field.set(bean, jsonObject.optBoolean(field.getName()));
                    } else if ("class java.lang.String".equals(genericType)) {
                        field.set(bean, jsonObject.optString(field.getName()));
                    } else if ("class java.lang.Object".equals(genericType)) {
                        // Object fields take the raw value from opt with no conversion, so a
                        // nested JSON object or array is stored as whatever JSON type opt returns.
                        field.set(bean, jsonObject.opt(field.getName()));
                    } else {
                        // Only a key that is present reaches this warning. An unsupported field
                        // with no matching key is skipped silently.
                        SinkLog.w(TAG, "can not recognized1 " + genericType + " " + field.getName() + " in " + bean);
                    }
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one field whose set throws stops every field after
            // it, while those set earlier keep their new values. Only the input text is logged,
            // not the exception.
            SinkLog.w(TAG, "json2CommonBean failed origin data: " + json);
        }
    }

    /**
     * Inverse of fillBeanFields for the same six field types. Other field types are skipped with a
     * warning rather than nested.
     */
    public static JSONObject toJsonObject(Object bean) {
        // Created outside the try so that a failure part-way still returns the keys written so far
        // instead of null.
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the same field filter and type strings as fillBeanFields. Keep the two lists in
            // step when adding a supported type.
            Field[] fields = bean.getClass().getFields();
            for (Field field : fields) {
                field.setAccessible(true);
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                boolean isPrivate = Modifier.isPrivate(field.getModifiers());
                if (!isStatic && !isPrivate && !field.isEnumConstant() && !field.isSynthetic()) {
                    String genericType = field.getGenericType().toString();
                    if ("int".equals(genericType) || "long".equals(genericType) || "double".equals(genericType) || "boolean".equals(genericType)
                            || "class java.lang.String".equals(genericType) || "class java.lang.Object".equals(genericType)
                    ) {
                        // With org.json, putting a null value removes the key. A null String field
                        // is therefore left out of the result rather than written as null.
                        jsonObject.put(field.getName(), field.get(bean));
                    } else {
                        // Unlike the warning in fillBeanFields, this one names only the field, not
                        // its type.
                        SinkLog.w(TAG, "can not recognized2 " + field.getName() + " in " + bean);
                    }

                }
            }
        } catch (Exception e) {
            // Logs the exception rather than the bean, then falls through to return the partial
            // object.
            SinkLog.w(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Top-level status and data fields are filled first. The nested serv_list, switch and dconf
     * objects are then rebuilt by hand, replacing whatever fillBeanFields put there.
     */
    public static void parseAuthSDKBean(String json, AuthSDKBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // status is assigned before anything that can fail, so it survives a failure later in
            // the nested parsing.
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            // data, serv_list, switchX and dconf are always assigned new objects, even when the
            // matching JSON object is absent.
            bean.data = new AuthSDKBean.DataEntity();
            // data's flat keys come from the string form of the nested object, which
            // fillBeanFields parses a second time.
            fillBeanFields(dataObject.toString(), bean.data);
            // This block repeats the reading done by parseServListEntity, so a change to how
            // url_list is read belongs in both places.
            WrappedJsonObject servListObject = dataObject.optObject("serv_list");
            bean.data.serv_list = new AuthSDKBean.DataEntity.ServListEntity();
            bean.data.serv_list.ver = servListObject.optInt("ver");
            ParamBuilder urlListArray = servListObject.optArray("url_list");
            bean.data.serv_list.url_list = new ArrayList<>();
            // Each url_list element becomes one UrlListEntity carrying only name and url, and
            // other keys in the element are ignored. Example: [{"name":"a","url":"u"}] gives one
            // entry with name "a" and url "u".
            for (int i = 0; i < urlListArray.length(); i++) {
                WrappedJsonObject j = urlListArray.optObject(i);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity entity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                entity.name = j.optString("name");
                entity.url = j.optString("url");
                bean.data.serv_list.url_list.add(entity);
            }
            WrappedJsonObject switchObject = dataObject.optObject("switch");
            // SwitchEntity is filled by hand with two keys here, although fromJson fills the same
            // class reflectively. Any other public fields it has stay at their defaults on this
            // path.
            bean.data.switchX = new AuthSDKBean.DataEntity.SwitchEntity();
            bean.data.switchX.sw_list = switchObject.optString("sw_list");
            bean.data.switchX.ver = switchObject.optInt("ver");
            WrappedJsonObject dconfObject = dataObject.optObject("dconf");
            // Only these six dconf keys are read, and any other key in the object never reaches
            // the bean.
            bean.data.dconf = new AuthSDKBean.DataEntity.DlnaConfigEntity();
            bean.data.dconf.ver = dconfObject.optInt("ver");
            bean.data.dconf.dv = dconfObject.optString("dv");
            bean.data.dconf.dv_url = dconfObject.optString("dv_url");
            bean.data.dconf.dv_dec = dconfObject.optString("dv_dec");
            bean.data.dconf.cmp_url = dconfObject.optString("cmp_url");
            bean.data.dconf.cmp = dconfObject.optString("cmp");
        } catch (Exception e) {
            // Fields assigned before the failure stay on the bean, and the caller gets no signal
            // that parsing stopped early.
            SinkLog.w(TAG, "json2AuthSDKBean failed origin data: " + json);
        }
    }

    public static void parsePinCodeBean(String json, PinCodeBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // Same shape as the other status/data parsers: status comes from the top level, then a
            // new DataBean takes its flat fields from the "data" object.
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new PinCodeBean.DataBean();
            // Lists or objects nested inside data are not read, since fillBeanFields handles flat
            // types only.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PinCodeBean failed origin data: " + json);
        }
    }

    public static void parseCastControlBean(String json, CastControlBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            // A fresh DataEntity replaces any existing data even when the JSON has no data keys,
            // so earlier values on the bean are never merged.
            bean.data = new CastControlBean.DataEntity();
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2CastControlBean failed origin data: " + json);
        }
    }

    public static void parseIMDNSBean(String json, IMDNSBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new IMDNSBean.DataBean();
            // Apart from status, server is the only key read from the response.
            bean.data.server = dataObject.optString("server");
        } catch (Exception e) {
            SinkLog.w(TAG, "json2IMDNSBean failed origin data: " + json);
        }
    }

    public static void parseModuleBean(String json, ModuleBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new ModuleBean.DataEntity();
            // As in parsePinCodeBean, only data's flat fields are filled. Any list or nested
            // object inside data keeps the DataEntity constructor's value.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ModuleBean failed origin data: " + json);
        }
    }

    public static void parseMediaSourceBean(String json, MediaSourceBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new MediaSourceDataBean();
            // data is a MediaSourceDataBean, a separate class rather than a nested one, and only
            // its flat fields are filled.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2MediaSourceBean failed origin data: " + json);
        }
    }

    public static void parsePlayerConfigBean(String json, PlayerConfigBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new PlayerConfigBean.DataEntity();
            // PlayerConfigBean.DataEntity is also in fromJson's flat group, so parsing that class
            // alone fills the same fields as this step.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PlayerConfigBean failed origin data: " + json);
        }
    }

    public static void parseRefreshQRBean(String json, RefreshQRBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new RefreshQRBean.DataEntity();
            // The QR data object is read only for flat fields. Nested content falls to
            // fillBeanFields' warning and stays unset.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2RefreshQRBean failed origin data: " + json);
        }
    }

    public static void parseShortUrlBean(String json, ShortUrlBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new ShortUrlBean.DataEntity();
            // Any existing data on the bean is replaced, never merged with the new keys.
            fillBeanFields(dataObject.toString(), bean.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ShortUrlBean failed origin data: " + json);
        }
    }


    /**
     * The flat fields come first. Each nested object is then created even when its key is missing,
     * so the fallback values below apply in that case.
     */
    public static void parseSwitchBean(String json, SwitchBean bean) {
        try {
            // Runs first so that the nested assignments after it win over anything it set for the
            // same field names.
            fillBeanFields(json, bean);
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // mirrorheart uses the one-argument optInt with no explicit fallback, unlike the
            // nested objects that follow.
            WrappedJsonObject mirrorheart = jsonObject.optObject("mirrorheart");
            bean.mirrorheart = new SwitchBean.MirrorheartBean();
            bean.mirrorheart.enable = mirrorheart.optInt("enable");
            bean.mirrorheart.interval = mirrorheart.optInt("interval");
            WrappedJsonObject playTimeOutObject = jsonObject.optObject("playTimeOut");
            bean.playTimeOut = new SwitchBean.PlayTimeOutBean();
            // Fallbacks when keys are absent: enable 1 and timeOut 10.
            bean.playTimeOut.enable = playTimeOutObject.optInt("enable", 1);
            bean.playTimeOut.timeOut = playTimeOutObject.optInt("timeOut", 10);
            WrappedJsonObject invalidDev = jsonObject.optObject("invalidDev");
            bean.invalidDev = new SwitchBean.InvalidDevBean();
            // Fallbacks: st 0, interval 1, invalidTime 24.
            bean.invalidDev.st = invalidDev.optInt("st", 0);
            bean.invalidDev.interval = invalidDev.optInt("interval", 1);
            bean.invalidDev.invalidTime = invalidDev.optInt("invalidTime", 24);
            // The JSON key "CIBN_BK" differs in case from the field cibn_Bk, so it is mapped by
            // hand.
            WrappedJsonObject cibnBkObject = jsonObject.optObject("CIBN_BK");
            bean.cibn_Bk = new SwitchBean.CIBNCastControlBean();
            // Only enable and url are read from the CIBN_BK object.
            bean.cibn_Bk.enable = cibnBkObject.optInt("enable");
            bean.cibn_Bk.url = cibnBkObject.optString("url");
            WrappedJsonObject yimhtObject = jsonObject.optObject("yimht");
            bean.yimht = new SwitchBean.YimhtBean();
            // Fallbacks: enable 1, interval 60.
            bean.yimht.enable = yimhtObject.optInt("enable", 1);
            bean.yimht.interval = yimhtObject.optInt("interval", 60);
        } catch (Exception e) {
            // Each nested object is assigned before it is read. A failure part-way therefore
            // leaves the earlier nested beans set and the later ones at whatever the bean held
            // before.
            SinkLog.w(TAG, "json2SwitchBean failed origin data: " + json);
        }
    }

    /**
     * monitors is replaced with a fresh list. It stays empty when "monitors" is missing.
     */
    public static void parseThirdPartyMonitorBean(String json, ThirdPartyMonitorBean bean) {
        try {
            // Flat fields come first. monitors is then rebuilt, so it never keeps a value from
            // fillBeanFields.
            fillBeanFields(json, bean);
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            ParamBuilder monitorsArray = jsonObject.optArray("monitors");
            bean.monitors = new ArrayList<>();
            for (int i = 0; i < monitorsArray.length(); i++) {
                WrappedJsonObject m = monitorsArray.optObject(i);
                ThirdPartyMonitorBean.Monitor item = new ThirdPartyMonitorBean.Monitor();
                // Each monitor carries only sn and url. Example: {"monitors":[{"sn":2,"url":"x"}]}
                // gives one Monitor with sn 2 and url "x".
                item.sn = m.optInt("sn");
                item.url = m.optString("url");
                bean.monitors.add(item);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ThirdPartyMonitorBean failed origin data: " + json);
        }
    }

    public static void parseWaterMarkBean(String json, WaterMarkBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new WaterMarkBean.DataEntity();
            // makes is always a list, empty when the JSON has no "makes" array.
            bean.data.makes = new ArrayList<>();
            ParamBuilder makesArray = dataObject.optArray("makes");
            for (int i = 0; i < makesArray.length(); i++) {
                WrappedJsonObject j = makesArray.optObject(i);
                WaterMarkBean.DataEntity.MarkBean item = new WaterMarkBean.DataEntity.MarkBean();
                // Each element is filled reflectively, so any list or bean fields in MarkBean stay
                // unset.
                fillBeanFields(j.toString(), item);
                bean.data.makes.add(item);
            }
        } catch (Exception e) {
            // Items added before a failure remain in makes, because the list was assigned before
            // the loop.
            SinkLog.w(TAG, "json2WatermarkBean failed origin data: " + json);
        }
    }

    public static void parseResPositionInfoBean(String json, ResPositionInfoBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            JSONArray dataObject = jsonObject.optArray("data");
            // Unlike most parsers here, data is left unassigned when the array is missing or
            // empty. Callers must handle that case.
            if (dataObject != null && dataObject.length() > 0) {
                // data is created only here, after the length check. Example:
                // {"status":1,"data":[]} leaves data unassigned with status 1.
                bean.data = new ArrayList<>();
                int dataLength = dataObject.length();
                for (int i = 0; i < dataLength; i++) {
                    // A non-object element gives null here, and the exception that follows stops
                    // parsing of the remaining items.
                    JSONObject dataItem = dataObject.optJSONObject(i);
                    ResPositionInfoBean.DataEntity entity = new ResPositionInfoBean.DataEntity();
                    fillBeanFields(dataItem.toString(), entity);
                    // The entity is added only after it was filled, so an element that fails is
                    // not in the list, while earlier ones stay.
                    bean.data.add(entity);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2WatermarkBean failed origin data: " + json);
        }
    }

    /**
     * Each item gets its flat fields first. sd, tpurl, tpurl2 and subCreative are then rebuilt
     * from the nested JSON.
     */
    public static void parseADBean(String json, ADBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // These three top-level counters are read before the data array, so they survive a
            // failure while items are parsed.
            bean.status = jsonObject.optInt("status");
            bean.adrnum = jsonObject.optInt("adrnum");
            bean.adtout = jsonObject.optInt("adtout");
            ParamBuilder array = jsonObject.optArray("data");
            bean.data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                WrappedJsonObject j = array.optObject(i);
                ADBean.DataBean item = new ADBean.DataBean();
                // Flat fields of each ad item come first. sd, tpurl, tpurl2 and subCreative are
                // then reassigned from the nested JSON.
                fillBeanFields(j.toString(), item);
                WrappedJsonObject sdObject = j.optObject("sd");
                item.sd = new ADBean.DataBean.SdBean();
                // ef is the only key read from sd.
                item.sd.ef = sdObject.optInt("ef");

                // The top-level tpurl lists are always assigned, empty when the arrays are absent.
                item.tpurl = new ArrayList<>();
                item.tpurl2 = new ArrayList<>();
                ParamBuilder tpurlArray = j.optArray("tpurl");
                ParamBuilder tpurl2Array = j.optArray("tpurl2");
                for (int k = 0; k < tpurlArray.length(); k++) {
                    item.tpurl.add(tpurlArray.optString(k));
                }
                for (int k = 0; k < tpurl2Array.length(); k++) {
                    item.tpurl2.add(tpurl2Array.optString(k));
                }

                WrappedJsonObject subCreativeObject = j.optObject("subCreative");
                item.subCreative = new ADBean.DataBean.SubCreativeBean();
                // subCreative's flat fields come from its own object. Its tpurl lists are skipped
                // there and handled in the lines that follow.
                fillBeanFields(subCreativeObject.toString(), item.subCreative);
                ParamBuilder subTpurlArray = subCreativeObject.optArray("tpurl");
                ParamBuilder subTpurl2Array = subCreativeObject.optArray("tpurl2");
                // subCreative.tpurl and tpurl2 are replaced only when the JSON array has elements.
                // Otherwise they keep whatever value the bean already had.
                if (subTpurlArray.length() > 0) {
                    item.subCreative.tpurl = new ArrayList<>();
                    for (int k = 0; k < subTpurlArray.length(); k++) {
                        item.subCreative.tpurl.add(subTpurlArray.optString(k));
                    }

                }
                if (subTpurl2Array.length() > 0) {
                    item.subCreative.tpurl2 = new ArrayList<>();
                    for (int k = 0; k < subTpurl2Array.length(); k++) {
                        item.subCreative.tpurl2.add(subTpurl2Array.optString(k));
                    }

                }

                // The item is appended only after all its nested parts are built. An item that
                // throws is therefore absent, while earlier items stay in data.
                bean.data.add(item);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ADBean failed origin data: " + json);
        }
    }

    public static void parseADSceneBean(String json, ADSceneBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            bean.status = jsonObject.optInt("status");
            WrappedJsonObject dataObject = jsonObject.optObject("data");
            bean.data = new ADSceneBean.DataBean();
            // vid is taken from the data object, not from the top level.
            bean.data.vid = dataObject.optString("vid");
            bean.data.scenes = new ArrayList<>();
            // scenes and vid are both read from data.
            ParamBuilder scenesArray = dataObject.optArray("scenes");
            for (int i = 0; i < scenesArray.length(); i++) {
                ADSceneBean.DataBean.ScenesBean item = new ADSceneBean.DataBean.ScenesBean();
                WrappedJsonObject j = scenesArray.optObject(i);
                // bt and et are read as ints and sid as a string, and other keys of a scene are
                // ignored. Example: {"bt":0,"sid":"s1","et":15} gives bt 0, sid "s1" and et 15.
                item.bt = j.optInt("bt");
                item.sid = j.optString("sid");
                item.et = j.optInt("et");
                bean.data.scenes.add(item);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ADSceneBean failed origin data: " + json);
        }
    }

    public static void parseConferenceServiceInfo(String json, ConferenceServiceInfo bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // Top-level keys are read by hand, not through fillBeanFields, so any other public
            // field of ConferenceServiceInfo stays as constructed.
            bean.manifestVer = jsonObject.optInt("manifestVer");
            bean.append = jsonObject.optBoolean("append");
            bean.msgType = jsonObject.optInt("msgType");
            ParamBuilder array = jsonObject.optArray("serviceInfos");
            bean.serviceInfos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                WrappedJsonObject j = array.optObject(i);
                ConferenceServiceInfo.ServiceInfo item = new ConferenceServiceInfo.ServiceInfo();
                // Each ServiceInfo takes only its flat fields, filled reflectively from the
                // element's string form.
                fillBeanFields(j.toString(), item);
                bean.serviceInfos.add(item);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ConferenceServiceInfo failed origin data: " + json);
        }
    }

    public static void parsePlayerInfoBean(String json, PlayerInfoBean bean) {
        try {
            // The flat fields are filled first. aes is then replaced by a new AesBean built from
            // the "aes" object.
            fillBeanFields(json, bean);
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            WrappedJsonObject aesObject = jsonObject.optObject("aes");
            bean.aes = new PlayerInfoBean.AesBean();
            fillBeanFields(aesObject.toString(), bean.aes);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PlayerInfoBean failed origin data: " + json);
        }
    }

    public static void parseAuthResultBean(String json, AuthResultBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // authResult is read before either nested bean, so it survives a failure while they
            // are built.
            bean.authResult = jsonObject.optInt("authResult");
            WrappedJsonObject cachedPreemptBeanObject = jsonObject.optObject("cachedPreemptBean");
            bean.cachedPreemptBean = new CachedPreemptBean();
            // cachedPreemptBean is replaced with a fresh bean even when the JSON has no such
            // object.
            fillBeanFields(cachedPreemptBeanObject.toString(), bean.cachedPreemptBean);
            WrappedJsonObject inputPreemptBeanObject = jsonObject.optObject("inputPreemptBean");
            // Built with the arguments 0 and 200. Keys present in inputPreemptBean then overwrite
            // the matching fields.
            bean.inputPreemptBean = new InputPreemptBean(0, 200);
            fillBeanFields(inputPreemptBeanObject.toString(), bean.inputPreemptBean);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2AuthResultBean failed origin data: " + json);
        }
    }

    /**
     * Uses plain org.json directly. data is assigned only when the "data" object has at least one
     * key, and authinfo only when its array is non-empty. Both may remain unset.
     */
    private static void parseVipAuthResultBean(String json, VipAuthResultBean bean) {
        try {
            // Unlike the other parsers, this one uses org.json classes directly. optJSONObject
            // returns null when data is missing or not an object.
            JSONObject jsonObject = new JSONObject(json);
            bean.status = jsonObject.optInt("status");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // Example: {"status":200,"data":{}} sets status to 200 and leaves data unassigned,
            // because the object has no keys.
            if (dataObject != null && dataObject.length() > 0) {
                bean.data = new VipAuthResultBean.VipAuthDataEntity();
                // code, sign and stime are read by hand, and other keys of data are ignored.
                bean.data.code = dataObject.optInt("code");
                bean.data.sign = dataObject.optString("sign");
                bean.data.stime = dataObject.optString("stime");
                JSONArray authinfoArray = dataObject.optJSONArray("authinfo");
                if (authinfoArray != null && authinfoArray.length() > 0) {
                    bean.data.authinfo = new ArrayList<>();
                    int authinfoLength = authinfoArray.length();
                    for (int i = 0; i < authinfoLength; i++) {
                        // A non-object entry yields null, and the exception that follows ends the
                        // loop. It is logged with the items read so far kept.
                        JSONObject authinfoItem = authinfoArray.optJSONObject(i);
                        VipAuthResultBean.VipAuthDataEntity.AuthInfo entity = new VipAuthResultBean.VipAuthDataEntity.AuthInfo();
                        fillBeanFields(authinfoItem.toString(), entity);
                        bean.data.authinfo.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            // Logs the exception itself, not the input text.
            SinkLog.w(TAG, e);
        }
    }

    private static void parseVipResInfoBean(String json, VipResInfoBean bean) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.status = jsonObject.optInt("status");
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // data is left unassigned for a missing or empty array.
            if (dataArray != null && dataArray.length() > 0) {
                bean.data = new ArrayList<>();
                int dataLength = dataArray.length();
                for (int i = 0; i < dataLength; i++) {
                    // A non-object element gives null here, and the toString call below then
                    // throws. The catch keeps the entities added before it.
                    JSONObject dataItem = dataArray.optJSONObject(i);
                    VipResInfoBean.DataEntity entity = new VipResInfoBean.DataEntity();
                    fillBeanFields(dataItem.toString(), entity);
                    bean.data.add(entity);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static void parseServListEntity(String json, AuthSDKBean.DataEntity.ServListEntity bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // ver is read first, and url_list is then replaced with a fresh list built only from
            // name and url.
            bean.ver = jsonObject.optInt("ver");
            ParamBuilder urlListArray = jsonObject.optArray("url_list");
            bean.url_list = new ArrayList<>();
            for (int i = 0; i < urlListArray.length(); i++) {
                WrappedJsonObject j = urlListArray.optObject(i);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity entity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                entity.name = j.optString("name");
                entity.url = j.optString("url");
                bean.url_list.add(entity);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2AuthSDKBeanServListEntity failed origin data: " + json);
        }
    }

    public static void parseReverseControlBean(String json, ReverseControlBean bean) {
        try {
            WrappedJsonObject jsonObject = new WrappedJsonObject(json);
            // Only these three keys are read, with both ports taken as ints.
            bean.ip = jsonObject.optString("ip");
            bean.coreEventPort = jsonObject.optInt("coreEventPort");
            bean.moveEventPort = jsonObject.optInt("moveEventPort");
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ReverseControlBean failed origin data: " + json);
        }
    }

    /**
     * Appends to list without clearing it. On a parse error, the elements already added stay in
     * the list.
     */
    public static void parseStringList(String json, List<String> list) {
        try {
            // The whole json must be an array. A parse failure in this constructor means nothing
            // is appended.
            ParamBuilder array = new ParamBuilder(json);
            for (int i = 0; i < array.length(); i++) {
                // One optString per index, so the list grows by exactly array.length() elements.
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2List failed origin data: " + json);
        }
    }


    /**
     * Copies only the JSONObject elements of jsonArray, each with its keys sorted. Other elements
     * such as strings and numbers are dropped. order picks SortJSONObject when true and a plain
     * JSONObject when false. A null input gives an empty array.
     */
    public static JSONArray toJsonArray(JSONArray jsonArray, boolean order) {
        JSONArray result = new JSONArray();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // opt returns each element as stored. Nested arrays and primitives fail the
                // instanceof test below and are dropped.
                Object object = jsonArray.opt(i);
                if (object instanceof JSONObject) {
                    if (order) {
                        result.put(toSortJSONObject((JSONObject) object));
                    } else {
                        result.put(toSortedJsonObject((JSONObject) object));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the object with keys inserted in TreeMap order. Every value becomes its optString
     * form, so numbers and nested objects are stored as strings. For example, {"b":1,"a":{"x":2}}
     * becomes a:"{\"x\":2}", b:"1".
     */
    private static JSONObject toSortedJsonObject(JSONObject jsonBean) {
        // Reads the keys through an iterator. The input object itself is never modified.
        Iterator<String> jsonKeys = jsonBean.keys();
        // Keys are ordered by natural String order, so uppercase comes before lowercase: "C", "a",
        // "b".
        SortedMap sortedMap = new TreeMap();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            // TreeMap.put would replace the value for an equal key, but JSONObject keys are
            // already unique, so every input key appears once in the result.
            sortedMap.put(key, jsonBean.optString(key));
        }
        JSONObject resultBean = null;
        try {
            // Building happens inside the try because put can throw. The TreeMap walk supplies
            // keys in ascending order.
            resultBean = new JSONObject();
            for (Object o : sortedMap.keySet()) {
                // The map is unparameterised, so each key is cast back to String before it is put.
                resultBean.put((String) o, sortedMap.get(o));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Returns null on failure. toJsonArray then puts that null into its result.
            resultBean = null;
        }
        return resultBean;
    }

    /**
     * Same conversion as toSortedJsonObject, but the result is a SortJSONObject. Values are still
     * flattened to strings and keys are inserted in sorted order.
     */
    private static JSONObject toSortJSONObject(JSONObject jsonBean) {
        Iterator<String> jsonKeys = jsonBean.keys();
        // Same natural String ordering as in toSortedJsonObject, so the two helpers differ only in
        // the class of object they return.
        SortedMap sortedMap = new TreeMap();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            sortedMap.put(key, jsonBean.optString(key));
        }
        SortJSONObject resultBean = null;
        try {
            // SortJSONObject is the variant that toJsonArray picks when called with order set to
            // true.
            resultBean = new SortJSONObject();
            for (Object o : sortedMap.keySet()) {
                resultBean.put((String) o, sortedMap.get(o));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Returns null on failure, as in toSortedJsonObject.
            resultBean = null;
        }
        return resultBean;
    }
}
