/*
 * Records what one peer can receive: its protocol, a mode, and a feature map parsed from a
 * "key,value;key,value" string. isSupportMessage allows a fixed set of core types for mode 1 or 2,
 * and any other type only if its decimal code is a feature key.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class PassSession {


    private final String TAG = "PassSessionBean";

    public String protocol;
    public int mode;
    /**
     * isSupportMessage reads only the keys of this map; the values are stored but not consulted.
     */
    public Map<String,String> features= new HashMap<>();



    /**
     * str must be non-null, or the split below throws NullPointerException.
     */
    public PassSession(String protocol, int mode, String str) {
        this.protocol = protocol;
        this.mode = mode;

        // Example: "12,1;16,2;x" gives {"12":"1","16":"2"}. The part "x" has one element and is
        // dropped, as would be "a,b,c" with three. A repeated key keeps its last value.
        String [] parts = str.split(";");
        for(String part:parts){
            String[] kv = part.split(",");
            if(kv.length == 2){
                features.put(kv[0],kv[1]);
            }
        }
    }

    public boolean isSupportMessage(int type) {
        boolean result = true;
        switch (mode){
            case 1: result = isSupportedInMode1(type);
                break;
            case 2: result = isSupportedInMode2(type);
                break;
            // Any mode other than 1 or 2 rejects every type, even ERROR_TYPE.
            default:SinkLog.w(TAG,"isSupportMessage never should be here");
                result = false;
        }
        return result;
    }

    private boolean isSupportedInMode1(int type) {
        switch (type){
            case PassConstants.ERROR_TYPE:
                // 3
            case PassConstants.HARASS_TYPE:
                // 4
            case PassConstants.CONNECT_TYPE:
                // 9
            case PassConstants.STATE_TYPE:
                // 10
            case PassConstants.MULTI_DEVICE_TYPE:
            // 23
            case PassConstants.ENTERPRISE_RIGHT_TYPE:
                // 100
            case PassConstants.LEBO_MSG_TYPE:
                // 10000
            case PassConstants.THIRD_MSG_TYPE:
                return true;
            default: return features.containsKey(String.valueOf(type));
        }
    }

    /**
     * Mode 2's fixed list is shorter: the harass, connect, state and device types need a feature
     * entry here.
     */
    private boolean isSupportedInMode2(int type) {
        switch (type){
            case PassConstants.ERROR_TYPE:
                // 23
            case PassConstants.ENTERPRISE_RIGHT_TYPE:
                // 100
            case PassConstants.LEBO_MSG_TYPE:
                // 10000
            case PassConstants.THIRD_MSG_TYPE:
                return true;
            default: return features.containsKey(String.valueOf(type));
        }
    }
}
