/*
 * Turns an XML stream into a flat map by running a SAX parse with MobileXMLHandler, and then
 * serves lookups from that map. Parsing happens once, in the constructor. Each constructor ends in
 * parse, which always closes the stream. A key holds either one string or a List of strings when
 * the same path occurs more than once. The getters read values from either shape.
 */
package com.sylaza.wademobile.tools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 将XML文件转换成MAP
 *
 */
public class MobileXML {

    // 加载文件流
    private InputStream inStream;

    // MAP
    private Map config;

    /**
     * Parsing runs at once. Because parse returns null on any exception, config is null after a
     * failed parse.
     */
    public MobileXML(InputStream inStream) {
        config = parse((inStream));
    }

    /**
     * The name is resolved on the class path. A missing resource gives a null stream, which ends
     * in a failed parse and a null config.
     */
    public MobileXML(String fileName) {
        this(MobileXML.class.getClassLoader().getResourceAsStream(fileName));
    }

    public String getValue(String key) {
        return getValue(key, 0);
    }

    /**
     * A missing key reads as "". For a repeated key, index picks one value in document order. For
     * a single value, index is ignored. Example: values "a" and "b" give "b" for index 1, while a
     * lone "a" gives "a" for any index.
     */
    public String getValue(String key, int index) {
        Object obj = config.get(key) == null ? "" : config.get(key);
        return obj instanceof List ? ((List) obj).get(index).toString() : obj.toString();
    }

    public List getList(String key) {
        Object obj = config.get(key);
        // A single value yields null here rather than a one-element list.
        obj = obj instanceof List ? obj : null;
        return (List) obj;
    }

    public Map getConfig() {
        return config;
    }

    // 解析XML流，失败时返回null，流总会被关闭
    private Map parse(InputStream inStream) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止加载外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // 解析器不支持该特性时继续使用默认设置
            }
            SAXParser parser = factory.newSAXParser();
            MobileXMLHandler handler = new MobileXMLHandler();
            parser.parse(inStream, handler);
            return handler.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a class path resource and prints each entry as key=value. List values print through
     * their toString.
     */
    public static void main(String args[]) {
        MobileXML mobileXML = new MobileXML("mobileconfig_template.xml");
        Map config = mobileXML.getConfig();
        for (Iterator iterator = config.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            System.out.println(entry.getKey() + "=" + entry.getValue());
        }
    }

}
