/*
 * Builds an RSSFeed from work-order XML with SAX: each workOrder element gets a fresh RSSItem,
 * which is added to the feed when that element closes. Text under a known child tag is copied to
 * the matching setter on the current item, and getRSSFeed returns the result once parsing ends.
 */
package com.valvalio.appclient.tools;

import com.valvalio.appclient.control.RSSFeed;
import com.valvalio.appclient.control.RSSItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySAXHandler extends DefaultHandler {
	private RSSItem RSSItem;
	private RSSFeed RSSFeed;
	/**
	 * Name of the element whose text is being read; empty after any closing tag.
	 */
	private String preTAG;
	private StringBuilder text = new StringBuilder();

	
	public RSSFeed getRSSFeed() {
		return RSSFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// An item exists from the start, so text under known tags seen before any workOrder does
		// not hit a null item.
		RSSItem = new RSSItem();
		RSSFeed = new RSSFeed();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		preTAG = localName;
		// Text is collected per element, so content left over from the previous tag cannot leak
		// into this one.
		text.setLength(0);
		if ("workOrder".equals(localName)) {
			RSSItem = new RSSItem(); 
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing the tag stops whitespace between elements from overwriting the field just read.
		preTAG = "";
		if ("workOrder".equals(localName)) {
			RSSFeed.addItem(RSSItem);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so the buffer gathers them and each call
		// sets the field to everything read so far; for example, "12" delivered as "1" then "2"
		// sets "1" and then "12".
		text.append(ch, start, length);
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;
		// Tags not listed here are ignored; their text is still buffered but never stored.
		if ("workOrderId".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setWorkOrderId(value);
		}else if ("workOrderCode".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setWorkOrderCode(value);
		}else if ("workOrderLevel".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setWorkOrderLevel(value);
		}else if ("isProc".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setIsProc(value);
		}else if ("tacheName".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setTacheName(value);
		}else if ("partyType".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setPartyType(value);
		}else if ("partyName".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setPartyName(value);
		}else if ("workOrderStateName".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setWorkOrderStateName(value);
		}else if ("createDate".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setCreateDate(value);
		}else if ("finishDate".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setFinishDate(value);
		}else if ("limitDate".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setLimitDate(value);
		}else if ("alertDate".equals(preTAG)) {
			String value = new String(ch, start, length);
			RSSItem.setAlertDate(value);
		}
	}
}
