package com.lordavia.electrodrumpad.engine.entity.theme;

import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

/**
 * A state-list drawable of a pack theme, read from an XML file in the pack's theme folder:
 * a {@code <selector>} with one {@code <item>} per state.
 */
@Xml(name = "selector")
public class Selector {

    @Element(name = "item")
    public List<Item> items;
}
