package com.android.citylink.syncnetwork.utilstool;

/**
 * An xml element: a name and its text.
 */
public class XmlNode {

	private final String mName;
	private final String mText;

	public XmlNode(String name, String text) {
		mName = name;
		mText = text;
	}

	/** The xml of this node, its element name under prefix, carrying attrs. */
	public String createXMLNs(String prefix, String attrs) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(prefix).append(mName).append(attrs).append('>');
		if (mText != null) {
			sb.append(mText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(prefix).append(mName).append('>');
		return sb.toString();
	}
}
