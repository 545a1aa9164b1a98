/*
 * Names shared by the update and asset code: the config map keys, the assets folder, and packed
 * and installed file names.
 */
package com.hpplay.sdk.sink.util;

public class FilenameConstants {

    // api version names
    public static final String VERSION_API = "api";
    /**
     * parseConfig keeps a config only when the api and bu keys both have values, and
     * checkUpdateVersion compares them.
     */
    public static final String VERSION_BU = "bu";

    //file directory
    public static final String PATH_ASSETS_DAT = "hpplay/dat";  //assets目录

    //file name

    public static final String FILE_CONFIG_DAT = "config.dat";
    /**
     * parseConfig stores entries under this key as FILE_BU_DEX.
     */
    public static final String FILE_BU_DAT = "bu.dat";  //业务逻辑代码
    public static final String FILE_HAPPYPLAY_DAT = "happyplay.dat";
    public static final String FILE_HAPPYPLAY_DAT_TMP = "happyplay.dat.tmp";
    public static final String FILE_LELINK_DAT = "lelink.dat";
    public static final String FILE_LEDIFF_LIB_SO = "liblediff.so";

    /**
     * The installed name that a config must contain a value for, or parseConfig empties it.
     */
    public static final String FILE_BU_DEX = "bu.dex";

    //配置信息
    public static final String FILE_WHITE_LIST = "white.list";
    public static final String FILE_WHITE_LIST_TMP = "white.list.tmp";

    /**
     * parseConfig renames lelink.dat entries to this key.
     */
    public static final String FILE_LELINK_LIB_SO = "liblelink.so";
    public static final String FILE_LELINK_SO = "lelink.so";
    public static final String FILE_LELINK = "lelink";

    public static final String FILE_UPDATE_ZIP_TMP = "bu.cached";
    public static final String FILE_UPDATE_ZIP = "bu.zip";

}
