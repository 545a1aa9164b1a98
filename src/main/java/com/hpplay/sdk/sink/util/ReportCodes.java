/*
 * Defines report codes as nine-character strings, each formed as MODULE_PREFIX, then a two-digit
 * type, then a three-digit suffix. All values are compile-time constant concatenations, so every
 * code is fixed at build time. SinkCodeMapper selects among the type-02 codes.
 */
package com.hpplay.sdk.sink.util;

public class ReportCodes {

    /**
     * Every composed code below begins with these four characters and is followed by one of the
     * two-digit TYPE_ values.
     */
    public static final String MODULE_PREFIX = "1001";
    public static final String TYPE_ONE = "01";
    public static final String TYPE_TWO = "02";

    /**
     * For example, "1001" + "02" + "001" gives "100102001". SinkCodeMapper chooses among the three
     * entries by API level: below 16 for IP_LEGACY, 16 to 18 for IP_MIDDLE, and 19 or above for
     * IP_MODERN.
     */
    public static final String IP_MODERN = MODULE_PREFIX + TYPE_TWO + "001";     // android 接收端 >=KITKAT
    public static final String IP_LEGACY = MODULE_PREFIX + TYPE_TWO + "002";     // android 接收端 <JELLY_BEAN
    public static final String IP_MIDDLE = MODULE_PREFIX + TYPE_TWO + "003";     // android 接收端 JELLY_BEAN ~ JELLY_BEAN_MR2
    public static final String IP_BACKUP_FOUR = MODULE_PREFIX+TYPE_TWO+"004";
    public static final String IP_BACKUP_FIVE = MODULE_PREFIX+TYPE_TWO+"005";

    /**
     * The last two digits of each suffix equal the integer that SinkCodeMapper.getSubCode maps to
     * it. For example, input 21 gives "100102021".
     */
    public static final String SUB_CODE_21 = MODULE_PREFIX + TYPE_TWO + "021";
    public static final String SUB_CODE_22 = MODULE_PREFIX + TYPE_TWO + "022";
    public static final String SUB_CODE_23 = MODULE_PREFIX + TYPE_TWO + "023";
    public static final String SUB_CODE_24 = MODULE_PREFIX + TYPE_TWO + "024";
    public static final String SUB_CODE_25 = MODULE_PREFIX + TYPE_TWO + "025";

    public static final String SUB_CODE_26 = MODULE_PREFIX + TYPE_TWO + "026";
    public static final String SUB_CODE_27 = MODULE_PREFIX + TYPE_TWO + "027";

    public static final String SUB_CODE_28 = MODULE_PREFIX + TYPE_TWO + "028";
    public static final String SUB_CODE_29 = MODULE_PREFIX + TYPE_TWO + "029";

    public static final String SUB_CODE_41 = MODULE_PREFIX + TYPE_TWO + "041";
    public static final String SUB_CODE_42 = MODULE_PREFIX + TYPE_TWO + "042";
    public static final String SUB_CODE_43 = MODULE_PREFIX + TYPE_TWO + "043";
    public static final String SUB_CODE_44 = MODULE_PREFIX + TYPE_TWO + "044";

    public static final String SUB_CODE_61 = MODULE_PREFIX + TYPE_TWO + "061";
    public static final String SUB_CODE_62 = MODULE_PREFIX + TYPE_TWO + "062";
    public static final String SUB_CODE_63 = MODULE_PREFIX + TYPE_TWO + "063";
    public static final String SUB_CODE_81 = MODULE_PREFIX + TYPE_TWO + "081";
    public static final String SUB_CODE_82 = MODULE_PREFIX + TYPE_TWO + "082";

    /**
     * These use suffixes 100 and 200 under type 02, so they cannot collide with the sub-codes
     * above, which all stay below 100.
     */
    public static final String SINK_EVENT_BASE = MODULE_PREFIX + TYPE_TWO + "100";
    public static final String SINK_EVENT_SECONDARY = MODULE_PREFIX + TYPE_TWO + "200";

    public static final String TYPE_THREE = "03";
    /**
     * The connection codes sit under type 03, so CONNECT_STEP_ONE is "100103001". Retry (101)
     * follows directly after its base (100).
     */
    public static final String CONNECT_STEP_ONE = MODULE_PREFIX + TYPE_THREE + "001";
    public static final String CONNECT_STEP_TWO = MODULE_PREFIX + TYPE_THREE + "002";
    public static final String CONNECT_RESULT_BASE = MODULE_PREFIX + TYPE_THREE + "100";
    public static final String CONNECT_RESULT_RETRY = MODULE_PREFIX + TYPE_THREE + "101";
    public static final String CONNECT_RESULT_FINAL = MODULE_PREFIX + TYPE_THREE + "200";
    public static final String TYPE_FOUR = "04";
    public static final String TYPE_FIVE = "05";
    /**
     * The stream steps use type 05 and run 001 to 004, for example STREAM_STEP_FOUR is
     * "100105004".
     */
    public static final String STREAM_STEP_ONE = MODULE_PREFIX + TYPE_FIVE + "001";
    public static final String STREAM_STEP_TWO = MODULE_PREFIX + TYPE_FIVE + "002";
    public static final String STREAM_STEP_THREE = MODULE_PREFIX + TYPE_FIVE + "003";
    public static final String STREAM_STEP_FOUR = MODULE_PREFIX + TYPE_FIVE + "004";

    public static final String TYPE_SIX = "06";
    /**
     * The exit steps use type 06, so EXIT_STEP_TWO is "100106002".
     */
    public static final String EXIT_STEP_ONE = MODULE_PREFIX + TYPE_SIX + "001";
    public static final String EXIT_STEP_TWO = MODULE_PREFIX + TYPE_SIX + "002";

}
