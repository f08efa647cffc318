/*
 * Base SAX handler that parses an XML byte array by feeding it to a new JDK SAX parser with itself
 * as the handler, so subclasses only override the DefaultHandler callbacks.
 */
package com.melsaria.http.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析xml数据为HashMap
 */

public abstract class XmlParser extends DefaultHandler{

	private ByteArrayInputStream xml;
	
	/**
	 * 调用父类解析XMl的类
	 * @param data xml数据
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void parse(byte[] data) throws IOException, ParserConfigurationException, SAXException
	{
		xml=new ByteArrayInputStream(data);
		/*
		 * 使用SAXParserFactory的newInstance这个工厂方法创建了一个SAXParserFactory对象，这个对象可以生产SAX解析器实例
		 * 使用factory对象，调用它的newSAXParser这个工厂方法实例化一个SAX解析器对象
		 */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			//不加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
			//解析器不支持该特性时按默认配置解析
		}
		// If the features could not be set, the parser is built with the factory's defaults. A
		// failure to build it surfaces as ParserConfigurationException.
		SAXParser parser = factory.newSAXParser();
		// Blocks until the whole document has been read, firing startDocument, element, characters
		// and endDocument callbacks on this object. Malformed input throws SAXException.
		parser.parse(xml, this);
		xml.close();
	}
	
}
