/*
 * Reads and writes the XML for Item with TikXml. The constructor fills a map from attribute name
 * to binder. fromXml walks the element's attributes and applies the matching binder to a new Item,
 * then consumes any child elements or text; toXml writes the same four attributes back.
 * config.exceptionOnUnreadXml() decides whether unknown content fails with an IOException or is
 * skipped.
 */
package com.lordavia.electrodrumpad.engine.entity.theme;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps an {@code <item>} element to Item and back; the attributes drawable, enabled, pressed and
 * selected match the field names. An item has no child elements or text.
 */
public class Item$$TypeAdapter implements TypeAdapter<Item> {

    /**
     * Keyed by the exact attribute name as it appears in the XML; any name missing from this map
     * takes the unread path in fromXml.
     */
    private Map<String, AttributeBinder<Item>> attributeBinders = new HashMap<>();

    public Item$$TypeAdapter() {
        attributeBinders.put("drawable", new AttributeBinder<Item>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Item value) throws IOException {
                // Stored as the raw attribute string; no resolution of the drawable happens here.
                value.drawable = reader.nextAttributeValue();
            }
        });
        attributeBinders.put("enabled", new AttributeBinder<Item>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Item value) throws IOException {
                // The reader converts the attribute text to a boolean; the three flag binders
                // differ only in the field they set.
                value.enabled = reader.nextAttributeValueAsBoolean();
            }
        });
        attributeBinders.put("pressed", new AttributeBinder<Item>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Item value) throws IOException {
                value.pressed = reader.nextAttributeValueAsBoolean();
            }
        });
        attributeBinders.put("selected", new AttributeBinder<Item>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Item value) throws IOException {
                value.selected = reader.nextAttributeValueAsBoolean();
            }
        });
    }

    /**
     * Missing attributes keep Java defaults: drawable null, flags false.
     */
    @Override public Item fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        Item result = new Item();

        /* Reading the xml attributes */
        while (reader.hasAttribute()) {
            String attrName = reader.nextAttributeName();
            // The lookup is case-sensitive, so "Drawable" is treated as an unknown attribute.
            AttributeBinder<Item> binder = attributeBinders.get(attrName);
            if (binder != null) {
                binder.fromXml(reader, config, result);
            } else {
                // xmlns declarations are always skipped, even in strict mode.
                if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                    // In strict mode an unknown, non-xmlns attribute aborts the whole parse; in
                    // lenient mode it is dropped.
                    throw new IOException("Could not map the xml attribute with the name '" + attrName + "' at path " + reader.getPath()
                            + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise" +
                            " you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                // The value must be consumed even when unmapped, so that the reader moves on to
                // the next attribute name.
                reader.skipAttributeValue();
            }
        }

        /* An item holds no elements or text: strict mode fails on them, lenient mode drops them */
        while (true) {
            if (reader.hasElement()) {
                // The element is opened and named before the strict check so that the error can
                // name the tag.
                reader.beginElement();
                String tagName = reader.nextElementName();
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element with the tag name <" + tagName + "> at path '"
                            + reader.getPath() + "' to java class.");
                }
                // Skips the child with its whole subtree and leaves the reader inside this item
                // for the next pass.
                reader.skipRemainingElement();
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + "' to java class.");
                }
                reader.skipTextContent();
            } else {
                // Ends once neither a child nor text remains; the caller closes the element, as
                // Selector's adapter does with endElement.
                break;
            }
        }
        return result;
    }

    /**
     * A null value writes nothing; a null drawable is left out.
     */
    @Override public void toXml(XmlWriter writer, TikXmlConfig config, Item value, String elementName) throws IOException {
        if (value == null) {
            return;
        }
        // A null elementName falls back to "item", the same name Selector's adapter passes.
        writer.beginElement(elementName == null ? "item" : elementName);
        if (value.drawable != null) {
            writer.attribute("drawable", value.drawable);
        }
        // The three flags are always written, so a read-and-write round trip turns a missing flag
        // into an explicit false.
        writer.attribute("enabled", value.enabled);
        writer.attribute("pressed", value.pressed);
        writer.attribute("selected", value.selected);
        writer.endElement();
    }
}
