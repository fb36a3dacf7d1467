// Stand-in for the map SDK's VersionInfo (no registry serves it): reports the version of this stand-in.
package com.baidu.mapsdkplatform.comapi.map;

public class VersionInfo {
    public static String getApiVersion() {
        return "stub";
    }
}
