package com.valvalio.appclient.tools;

import com.valvalio.appclient.control.RSSFeed;
import com.valvalio.appclient.control.RSSItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySAXHandler extends DefaultHandler {
	private RSSItem RSSItem;
	private RSSFeed RSSFeed;
	private String preTAG;
	private StringBuilder text = new StringBuilder();

	
	public RSSFeed getRSSFeed() {
		return RSSFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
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
		text.setLength(0);
		if ("workOrder".equals(localName)) {
			RSSItem = new RSSItem(); 
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		preTAG = "";
		if ("workOrder".equals(localName)) {
			RSSFeed.addItem(RSSItem);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		text.append(ch, start, length);
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;
		if ("workOrderId".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setWorkOrderId(date);
		}else if ("workOrderCode".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setWorkOrderCode(date);
		}else if ("workOrderLevel".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setWorkOrderLevel(date);
		}else if ("isProc".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setIsProc(date);
		}else if ("tacheName".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setTacheName(date);
		}else if ("partyType".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setPartyType(date);
		}else if ("partyName".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setPartyName(date);
		}else if ("workOrderStateName".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setWorkOrderStateName(date);
		}else if ("createDate".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setCreateDate(date);
		}else if ("finishDate".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setFinishDate(date);
		}else if ("limitDate".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setLimitDate(date);
		}else if ("alertDate".equals(preTAG)) {
			String date = new String(ch, start, length);
			RSSItem.setAlertDate(date);
		}
	}
}
