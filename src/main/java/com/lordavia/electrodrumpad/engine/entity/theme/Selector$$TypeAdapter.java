/*
 * Reads and writes a pack theme's selector XML through TikXml's streaming reader and writer.
 * Reading handles attributes first, then loops over child elements and text nodes until none are
 * left. Selector maps no attributes and no text, so the config's exceptionOnUnreadXml switch
 * decides what happens to them and to unknown tags: in strict mode they raise IOException,
 * otherwise they are skipped.
 */
package com.lordavia.electrodrumpad.engine.entity.theme;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Maps a {@code <selector>} element to Selector and back; each {@code <item>} child is read by
 * Item's adapter and appended to items in document order.
 */
public class Selector$$TypeAdapter implements TypeAdapter<Selector> {

    /**
     * A selector without items gives a null list, as TikXml leaves an unmatched list field.
     */
    @Override public Selector fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        Selector result = new Selector();

        /* Reading the xml attributes */
        while (reader.hasAttribute()) {
            String attrName = reader.nextAttributeName();
            // Namespace declarations such as xmlns:tools are always let through, even in strict
            // mode.
            if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                throw new IOException("Could not map the xml attribute with the name '" + attrName + "' at path " + reader.getPath()
                        + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise" +
                        " you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
            }
            // The value has to be consumed before the reader can move to the next attribute name.
            reader.skipAttributeValue();
        }

        /* Reading the inner xml elements and text nodes */
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement();
                String tagName = reader.nextElementName();
                if ("item".equals(tagName)) {
                    // The list is created on the first item, so
                    // <selector><item/><item/></selector> gives a two-element list.
                    if (result.items == null) {
                        result.items = new ArrayList<>();
                    }
                    result.items.add(config.getTypeAdapter(Item.class).fromXml(reader, config));
                    // Closes the item after Item's adapter has read its contents, which puts the
                    // reader back at selector level for the next child.
                    reader.endElement();
                } else if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element with the tag name <" + tagName + "> at path '"
                            + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map " +
                            "this xml attribute? Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                    // Skips the unknown child together with its whole subtree, so its nested items
                    // are not read as selector items.
                    reader.skipRemainingElement();
                }
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() +
                            " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise" +
                            " you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                    reader.skipTextContent();
                }
            } else {
                // Neither an element nor text is left, which means the selector's closing tag has
                // been reached; the caller closes it, as this method does for each item.
                break;
            }
        }
        return result;
    }

    /**
     * A null value writes nothing; the items are written in list order.
     */
    @Override public void toXml(XmlWriter writer, TikXmlConfig config, Selector value, String elementName) throws IOException {
        if (value == null) {
            return;
        }
        // A null element name falls back to "selector", for use as a root element.
        writer.beginElement(elementName == null ? "selector" : elementName);
        if (value.items != null) {
            for (Item item : value.items) {
                // Each entry is written under the tag "item", the one fromXml looks for, so a
                // written selector reads back with the same items.
                config.getTypeAdapter(Item.class).toXml(writer, config, item, "item");
            }
        }
        writer.endElement();
    }
}
