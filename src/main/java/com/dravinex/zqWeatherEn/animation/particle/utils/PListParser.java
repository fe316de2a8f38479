/*
 * Parses an XML property list read from an InputStream into nested HashMap and ArrayList
 * containers, with the outermost container left in root. The constructor runs parse at once, so
 * root and isValidPList already hold the result when construction returns. parse walks the
 * pull-parser events and keeps a stack of open containers: a dict or array start tag creates a
 * container, adds it to the container below it, and pushes it, while the matching end tag pops it.
 * Scalar tags go through pushObjectToTopContainer, which files the value under the most recent key
 * when the top container is a map, or appends it when it is a list. Every exception is caught and
 * printed, and parsing stops at that point, so root may be null or hold only part of the document.
 */
package com.dravinex.zqWeatherEn.animation.particle.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML格式的PList解析器。
 */

public class PListParser {
	/** PList相关标签常量。 */
	public class PListConstants {
		public static final String TAG_PLIST = "plist";
		public static final String TAG_PLIST_ARRAY = "array";
		public static final String TAG_DICT = "dict";
		public static final String TAG_KEY = "key";
		public static final String TAG_INTEGER = "integer";
		public static final String TAG_STRING = "string";
		public static final String TAG_DATA = "data";
		public static final String TAG_BOOL_TRUE = "true";
		public static final String TAG_BOOL_FALSE = "false";
		public static final String TAG_DATE = "date";
		public static final String TAG_REAL = "real";
	}
	
	/** 解释PList相关的异常类。 */
	public class PListInvalidException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public PListInvalidException(String err) {
			super(err);
		}
	}
	/** 验证当前解析的XML是否PList格式。 */
	public Boolean isValidPList = false;
	/** 当前已解析的PList的容器们。HashMap或ArrayList。 */
	Stack<Object> stack = null;
	/** 解析PList后得到的根容器。 */
	public Object root = null;

	/**
	 * Parsing happens inside the constructor, so callers read root right after construction rather
	 * than calling parse themselves.
	 */
	public PListParser(InputStream inputStream) {
		//初始化及开始解析。 
		parse(inputStream);
	}
	
	/** 开始解析。 */
	public void parse(InputStream input) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			//根据xml初始化。
			parser.setInput(input, null);
			int eventType = parser.getEventType();
			boolean done = false;
			
			String key = null;
			// The stack is rebuilt on each call, but root is not reset here, so a second call
			// keeps the root from the first document.
			stack = new Stack<Object>();
			
			// The loop ends at the end of the document or once the closing plist tag sets done,
			// whichever comes first.
			while (eventType != XmlPullParser.END_DOCUMENT && done == false) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:										//一个标签的开始。
					name = parser.getName();
					// The break leaves the switch before the root assignment below, so the plist
					// tag itself never becomes root.
					if(name.equalsIgnoreCase(PListConstants.TAG_PLIST)) {			//开始的标签肯定是plist
						isValidPList = true;
						break;
					}
					else if(isValidPList == false) {
						// Any tag met before the plist tag throws, and the catch below ends the
						// parse with root still null.
						throw new PListInvalidException("File not valid PList.");
					}
					
					if(name.equalsIgnoreCase(PListConstants.TAG_DICT)) {			//若是工程文件中的dict，创建一新 Map 并压栈。
						HashMap<String, Object> tmpDict = new HashMap<String, Object>();
						// The new container is added to its parent before it is pushed, so it
						// nests in the enclosing dict or array; the outermost one finds an empty
						// stack and is only pushed.
						pushObjectToTopContainer(key, tmpDict);
						stack.push(tmpDict);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {//若是工程文件中的array，创建一新 Array 并压栈。
						ArrayList<Object> tmpArr = new ArrayList<Object>();
						pushObjectToTopContainer(key, tmpArr);
						stack.push(tmpArr);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_KEY)) {
						// key is never cleared, so each value in a dict is stored under the last
						// key read, and in arrays the key is ignored.
						key = parser.nextText();									//若是key标签，记录key
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_INTEGER)) {	//若是integer标签，将值与key一同交给容器处理。
						// The text is not trimmed here, so whitespace around the number gives a
						// NumberFormatException, which ends parsing.
						pushObjectToTopContainer(key, new Integer(parser.nextText()));
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_STRING)) {
						pushObjectToTopContainer(key, parser.nextText());
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_BOOL_FALSE)) {
						pushObjectToTopContainer(key, false);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_BOOL_TRUE)) {
						pushObjectToTopContainer(key, true);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_DATA)) {
						// The element text is kept as its bytes in the platform charset, with no
						// further decoding.
						byte[] data = parser.nextText().getBytes();
						pushObjectToTopContainer(key, data);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_DATE)) {
						// Text that Date.parse cannot read throws IllegalArgumentException, which
						// ends parsing through the catch below.
						Date dt = new Date(Date.parse(parser.nextText()));
						pushObjectToTopContainer(key, dt);
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_REAL)) {
						Float val = new Float(Float.parseFloat(parser.nextText().trim()));
						pushObjectToTopContainer(key, val);
					}

					// Only the first container opened after the plist tag becomes root, because
					// later tags find root already set.
					if(root==null) {												//将当前工程内容的根作为 root。
						root = stack.peek();
					}
					break;
				case XmlPullParser.END_TAG:											//一个标签的结束。
					name = parser.getName();
					if(name.equalsIgnoreCase(PListConstants.TAG_DICT) || 			//若是dict或array，将内容出栈。(已压栈作为容器用的)
							name.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
						// Guards against an unbalanced closing tag popping an empty stack.
						if(!stack.empty()) {
							stack.pop();
						}
					}
					else if(name.equalsIgnoreCase(PListConstants.TAG_PLIST)) {		//否则是最外层结束标签，终止循环。
						done = true;
					}
					break;
				}
				eventType = parser.next();											//游标右移。
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/** 将对象放入栈顶容器：ArrayList则追加，HashMap则以key存入。 */
	@SuppressWarnings("unchecked")
	private void pushObjectToTopContainer(String key, Object object)
	{
		if(!stack.empty()) {
			Object topContainer = stack.peek();
			if(topContainer != null) {
				// The classes are compared exactly, which matches because parse creates only plain
				// ArrayList and HashMap containers; a value reaching an empty stack is dropped.
				if(topContainer.getClass() == ArrayList.class) {
					ArrayList<Object> arr = (ArrayList<Object>)topContainer;
					arr.add(object);
				}
				else if(topContainer.getClass() == HashMap.class) {
					HashMap<String, Object> dict = (HashMap<String, Object>)topContainer;
					// A repeated key replaces the earlier value, and a value read before any key
					// goes under the null key.
					dict.put(key, object);
				}
			}
		}
	}
}
