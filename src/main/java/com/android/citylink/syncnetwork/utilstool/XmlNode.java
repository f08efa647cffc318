package com.android.citylink.syncnetwork.utilstool;

import java.util.ArrayList;
import java.util.List;

/**
 * An xml element: a name, its text and its child elements.
 */
public class XmlNode {

	private final String mName;
	private final String mText;
	private final List<XmlNode> mChildren = new ArrayList<XmlNode>();

	public XmlNode(String name, String text) {
		mName = name;
		mText = text;
	}

	public XmlNode addNode(XmlNode node) {
		mChildren.add(node);
		return this;
	}

	/** The xml of this node, every element name under prefix, the root element carrying attrs. */
	public String createXMLNs(String prefix, String attrs) {
		StringBuilder sb = new StringBuilder();
		append(sb, prefix, attrs);
		return sb.toString();
	}

	private void append(StringBuilder sb, String prefix, String attrs) {
		sb.append('<').append(prefix).append(mName).append(attrs).append('>');
		if (mText != null) {
			sb.append(mText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (XmlNode child : mChildren) {
			child.append(sb, prefix, "");
		}
		sb.append("</").append(prefix).append(mName).append('>');
	}
}
