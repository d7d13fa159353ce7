/*
 * Static settings shared across the SDK: the dictionary app's package name and broadcast actions,
 * the debug and installed flags, and the error strings checked against its replies.
 */
package com.talmetix.dictsdk;

class DictGlobal {

    static String dictPackage = "com.talmetix.inkbook.inbookdictionary";

    static String searchAction = "com.talmetix.dict_search";

    static String resultAction = "com.talmetix.dict_result";

    static boolean debug = false;

    /**
     * Set by DictSDK.init; until init runs it stays false, and DictSDK.show only logs.
     */
    static boolean AppExist = false;

    static String widgetNeedUpdate = "com.talmetix.need_update";

    static String noDumps = "No installed dumps";

    static String itemNotFound = "Item not found";

    static String getRequestNull = "No data in intent";

    static String requestNullData = "Some data is null";

    /**
     * Assigned only in DictSDK.init, so getVersion returns null before then.
     */
    static String version;
}
