/*
 * Collects each known element's text into an array indexed by FIELDS. startElement picks the slot
 * and clears the buffer, characters may arrive in several chunks and are appended, and endElement
 * stores the text. Elements not in FIELDS, the root included, get index -1 and are dropped, and a
 * repeated element keeps its last value.
 */
package com.calladex.wallpaper.lh_00014;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a package's meta.xml, which holds one element per field, named after its column. A
 * missing element leaves its field null.
 */
public class ParseHandler extends DefaultHandler {
	// The order ValidateData reads the fields in.
	private static final List<String> FIELDS = Arrays.asList(LiveHomeDao.CONTENT_ID,
			LiveHomeDao.CONTENT_DATE, LiveHomeDao.CONTENT_CP, LiveHomeDao.CONTENT_TITLE,
			LiveHomeDao.CONTENT_DESCRIPTION, LiveHomeDao.CONTENT_TITLECN, LiveHomeDao.CONTENT_DESCN,
			LiveHomeDao.CONTENT_TITLEOT, LiveHomeDao.CONTENT_DESOT, LiveHomeDao.CONTENT_ORDER);
	private final String[] data = new String[FIELDS.size()];
	private final StringBuilder text = new StringBuilder();
	private int field = -1;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		field = FIELDS.indexOf(qName);
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (field >= 0) {
			// An empty element stores "" rather than null, because startElement cleared the
			// buffer.
			data[field] = text.toString();
		}
		field = -1;
	}

	public String[] getRssData() {
		return data;
	}
}
