/*
 * Builds a flat map from an XML document during a SAX parse. Element text is stored under the
 * upper-cased slash path of element names, such as "CONFIG/SERVER/HOST". Each non-empty attribute
 * is stored under its element's path plus "@" and the attribute name. currentPath gains one
 * "name/" in startElement and loses it in endElement, while builder collects text until each
 * endElement. A key seen again becomes a List of its values in document order.
 */
package com.sylaza.wademobile.tools.xml;

import android.os.Build;

import com.sylaza.wademobile.tools.MobileAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析XML文件
 *
 */
public class MobileXMLHandler extends DefaultHandler {

    // 定义MAP
    private Map config;

    // 当前的XML路径
    private StringBuilder currentPath;

    // Tag Value
    private StringBuilder builder;

    /**
     * Text can arrive in several chunks for one element, so it is appended rather than assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new map is made for each document. getConfig returns the one from the latest parse.
        this.config = new HashMap();
        this.builder = new StringBuilder(); // value
        this.currentPath = new StringBuilder(); // 当前的XML路径
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Below the SDK level in MobileAppInfo.Android_2_2 the local name is used, otherwise the
        // qualified name. On newer versions, prefixed names therefore keep their prefix in the
        // path.
        if (Build.VERSION.SDK_INT < MobileAppInfo.Android_2_2) {
            currentPath.append(localName).append("/");
        } else {
            // 2.2
            currentPath.append(qName).append("/");
        }
        // 获取属性name/value入值
        int attributeCount = attributes.getLength();
        for (int index = 0; index < attributeCount; index++) {
            String attributeName;
            if (Build.VERSION.SDK_INT < MobileAppInfo.Android_2_2) {
                attributeName = attributes.getLocalName(index);
            } else {
                attributeName = attributes.getQName(index);
            }
            // The value is looked up by the same kind of name chosen above.
            String attributeValue = attributes.getValue(attributeName);
            String key = null;
            int lastIndex = currentPath.length();
            // The path ends in "/" here, so that slash is cut before "@" is added. Path
            // "config/server/" with attribute "port" gives the key "CONFIG/SERVER@PORT".
            if (currentPath.substring(lastIndex - 1).equals("/")) {
                key = new StringBuilder(currentPath.substring(0, lastIndex - 1)).append("@").append(attributeName).toString().trim().toUpperCase();
            } else {
                key = (currentPath + "@" + attributeName).trim().toUpperCase();
            }
            // Empty attribute values are not stored.
            if (!attributeValue.equals("")) {
                if (config.get(key) == null) {
                    config.put(key, attributeValue);
                } else {
                    // 存在了，继续获取
                    Object obj = config.get(key);
                    if (obj instanceof List) {
                        ((List) obj).add(attributeValue);
                    } else {
                        // On the second value for a key, the earlier single value and the new one
                        // become a two-element list. Later values are appended to that list.
                        List list = new ArrayList();
                        list.add(obj);
                        list.add(attributeValue);
                        config.put(key, list);
                    }
                }
            }
        }
    }

    // 结束大节点：添加值
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String key;
        int len = currentPath.length();
        // The trailing slash is removed so the key is the full path of the element being closed.
        if (currentPath.substring(len - 1).equals("/")) {
            currentPath.setLength(len - 1);
        }
        key = currentPath.toString().trim().toUpperCase();
        // Trimming drops the indentation whitespace collected between tags, so whitespace-only
        // text is not stored.
        String value = builder.toString().trim();
        if (!value.equals("")) {
            if (config.get(key) == null) {
                config.put(key, value);
            } else {
                // 存在了，继续获取
                Object obj = config.get(key);
                if (obj instanceof List) {
                    ((List) obj).add(value);
                } else {
                    List list = new ArrayList();
                    list.add(obj);
                    list.add(value);
                    config.put(key, list);
                }
            }
        }
        // The buffer is cleared after every closing tag, so text collection starts empty again.
        builder.setLength(0);
        // 结束，移除
        if (currentPath.lastIndexOf("/") > 0) {
            currentPath.setLength(currentPath.lastIndexOf("/") + 1);
        }
    }

    public Map getConfig() {
        return config;
    }


}
