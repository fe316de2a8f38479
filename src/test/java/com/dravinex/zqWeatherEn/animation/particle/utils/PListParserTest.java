/*
 * Feeds small property-list XML documents to PListParser and checks the tree it builds. A dict
 * becomes a HashMap, an array becomes an ArrayList, and each value tag becomes its Java type. A
 * document without a plist root is rejected and yields no tree.
 */
package com.dravinex.zqWeatherEn.animation.particle.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PListParserTest {

	private static PListParser parse(String xml) {
		// Encodes the text as UTF-8 bytes, the encoding the documents declare.
		return new PListParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parsesDictArrayAndValueTypes() {
		PListParser parser = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<plist version=\"1.0\"><dict>\n"
				+ "<key>name</key><string>snow</string>\n"
				+ "<key>count</key><integer>42</integer>\n"
				+ "<key>speed</key><real> 1.5 </real>\n"
				+ "<key>loop</key><true/>\n"
				+ "<key>fade</key><false/>\n"
				+ "<key>made</key><date>Sat, 12 Aug 1995 13:30:00 GMT</date>\n"
				+ "<key>raw</key><data>AQID</data>\n"
				+ "<key>colors</key><array><integer>1</integer><dict><key>a</key><string>b</string></dict></array>\n"
				+ "<key>after</key><string>still in root</string>\n"
				+ "</dict></plist>");

		assertTrue(parser.isValidPList);
		Map<String, Object> root = (HashMap<String, Object>) parser.root;
		assertEquals("snow", root.get("name"));
		assertEquals(Integer.valueOf(42), root.get("count"));
		assertEquals(Float.valueOf(1.5f), root.get("speed"));
		assertEquals(Boolean.TRUE, root.get("loop"));
		assertEquals(Boolean.FALSE, root.get("fade"));
		// Date.UTC takes years since 1900 and a zero-based month, so 95 and 7 mean August 1995,
		// the same UTC moment as the date text.
		assertEquals(new Date(Date.UTC(95, 7, 12, 13, 30, 0)), root.get("made"));
		// The data value is compared with the raw bytes of its own text, so the parser is expected
		// to keep it as written.
		assertArrayEquals("AQID".getBytes(), (byte[]) root.get("raw"));
		List<Object> colors = (ArrayList<Object>) root.get("colors");
		assertEquals(2, colors.size());
		assertEquals(Integer.valueOf(1), colors.get(0));
		// A dict nested inside an array is parsed into its own map.
		assertEquals("b", ((Map<String, Object>) colors.get(1)).get("a"));
		// 数组结束后回到外层dict
		assertEquals("still in root", root.get("after"));
	}

	@Test
	public void nonPListDocumentIsInvalid() {
		// Well-formed XML holding a dict but no plist element.
		PListParser parser = parse("<?xml version=\"1.0\"?><dict><key>a</key><string>b</string></dict>");

		assertFalse(parser.isValidPList);
		// root stays null whenever isValidPList is false.
		assertNull(parser.root);
	}
}
