/*
 * String identifiers for the supported coordinate systems, kept as shared constants so callers
 * compare names consistently.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.coords;

/**
 * 定义支持的坐标系
 */
public class CoordSystems {
    //地球坐标系
    public static final String COORD_WGS84 = "WGS84";

    //GCJ-02
    public static final String COORD_GCJ02 = "GCJ02";

    //BD-09
    public static final String COORD_BD09 = "BD09";

    public static final String COORD_BDCS = "BDCS";

}
