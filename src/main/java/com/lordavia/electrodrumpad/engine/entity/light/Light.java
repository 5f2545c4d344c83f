/*
 * Data for one light file: version, line and type, each mapped to an XML child element of a light
 * element.
 */
package com.lordavia.electrodrumpad.engine.entity.light;

import com.tickaroo.tikxml.annotation.PropertyElement;
import com.tickaroo.tikxml.annotation.Xml;

/**
 * 灯文件
 */
@Xml(name = "light")
public class Light {

    public static final int DEFAULT_TYPE = 1;

    @PropertyElement
    public int version;

    @PropertyElement
    public String line;

    @PropertyElement
    public int type;


}
