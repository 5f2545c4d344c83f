/*
 * Converts Light objects to and from XML through the TikXml reader and writer. The constructor
 * fills a map from child tag name to a binder that reads that tag's text into one Light field.
 * fromXml skips or rejects the outer element's attributes, then loops over child nodes, sending
 * each known tag to its binder and skipping or rejecting the rest. toXml writes the same shape
 * back out: a light element holding line, type and version children. How strictly both reading
 * paths behave depends on config.exceptionOnUnreadXml().
 */
package com.lordavia.electrodrumpad.engine.entity.light;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Light$$TypeAdapter implements TypeAdapter<Light> {
    
    /**
     * Keyed by exact, case-sensitive tag name; filled once in the constructor and only read
     * afterwards, so one adapter serves every fromXml call.
     */
    private Map<String, ChildElementBinder<Light>> childElementBinders = new HashMap<>();
    
    public Light$$TypeAdapter() {
        // Each binder first drains the child's own attributes, then reads its text; the caller's
        // endElement consumes the closing tag. A repeated tag simply overwrites the field, so the
        // last one wins.
        childElementBinders.put("line", new ChildElementBinder<Light>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Light value) throws IOException {
                while (reader.hasAttribute()){
                    String attributeName = reader.nextAttributeName();
                    // Names starting with xmlns are namespace declarations and never raise an
                    // error, even in strict mode; any other attribute fails in strict mode and is
                    // skipped otherwise.
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }
                value.line = reader.nextTextContent(); 
            }
        });
        childElementBinders.put("type", new ChildElementBinder<Light>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Light value) throws IOException {
                while (reader.hasAttribute()){
                    String attributeName = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }
                value.type = reader.nextTextContentAsInt(); 
            }
        });
        childElementBinders.put("version", new ChildElementBinder<Light>() {
            @Override public void fromXml(XmlReader reader, TikXmlConfig config, Light value) throws IOException {
                while (reader.hasAttribute()){
                    String attributeName = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }
                value.version = reader.nextTextContentAsInt(); 
            }
        });
    }
    
    /**
     * Expects the reader just past the opening tag of the light element and leaves its closing tag
     * to the caller. Tags that never appear keep Java defaults: line null, type 0 and version 0,
     * not DEFAULT_TYPE.
     */
    @Override public Light fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        Light result = new Light();
        
        /* Reading the xml attributes */
        while (reader.hasAttribute()) {
            String attrName = reader.nextAttributeName();
            if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                throw new IOException("Could not map the xml attribute with the name '" + attrName + "' at path " + reader.getPath()
                        + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise" +
                        " you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
            }
            reader.skipAttributeValue();
        }
        
        /* Reading the inner xml elements and text nodes */
        while (true) {
            if (reader.hasElement()) {
                // Each child is opened here, and every path below either consumes it to its end or
                // throws, so the loop always resumes at the next sibling.
                reader.beginElement();
                String tagName = reader.nextElementName();

                ChildElementBinder<Light> binder = childElementBinders.get(tagName);
                if (binder != null) {
                    binder.fromXml(reader, config, result);
                    reader.endElement();
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw new IOException("Could not map the xml element with the tag name <" + tagName + "> at path '" 
                                + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map " +
                                "this xml attribute? Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    } else {
                        reader.skipRemainingElement();
                    }
                }
            } else if (reader.hasTextContent()) {
                // Bare text between children has no field to go to.
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + 
                    " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise" +
                    " you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                    reader.skipTextContent();
                }
            } else {
                    // Neither a child nor text is left, which means the light element's closing
                    // tag has been reached.
                    break;
            }
        }
        return result;
    }

    /**
     * A null value writes nothing at all, not even an empty element. Example: line null, type 1,
     * version 3 gives <light><type>1</type><version>3</version></light>.
     */
    @Override public void toXml(XmlWriter writer, TikXmlConfig config, Light value, String elementName) throws IOException {
        if (value == null) {
            return;
        }
        
        if (elementName == null) {
            writer.beginElement("light");
        } else {
            writer.beginElement(elementName);
        }   
                    
        // line is the only optional child; type and version are primitives and are always written.
        if (value.line != null) {             
                writer.beginElement("line");         
                if (value.line != null) {          
                     writer.textContent(value.line);
                }
           
            writer.endElement(); 
        }
        writer.beginElement("type");         
        writer.textContent(value.type);
        writer.endElement();
        writer.beginElement("version");         
        writer.textContent(value.version);
        writer.endElement();
        // Closes the outer element opened above, unlike fromXml, which leaves that to the caller.
        writer.endElement();    
    }
}
