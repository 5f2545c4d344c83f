package com.lordavia.electrodrumpad.engine.entity.theme;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Xml;

/**
 * One state of a pack theme selector: the drawable shown when the pad is in the state given by
 * the three flags, e.g. {@code <item drawable="pad_on.png" enabled="true" pressed="true" selected="false"/>}.
 */
@Xml(name = "item")
public class Item {

    @Attribute
    public String drawable;

    @Attribute
    public boolean enabled;

    @Attribute
    public boolean pressed;

    @Attribute
    public boolean selected;
}
