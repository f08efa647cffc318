/*
 * SAX handler that builds a nested TagHashMap from XML. Each element without children becomes a
 * map holding its attributes under attributesPA and its trimmed text under textPA. Each element
 * with children becomes a map of those children plus its own attributesPA. Three stacks track open
 * tag names, attribute maps awaiting their element's end, and enclosing maps, while depth counts
 * open nesting levels. A repeated tag name within one map gets a numeric suffix, and the finished
 * tree is read from getResult after parse returns.
 */
package com.melsaria.http.xml;

import com.melsaria.a.a.util.TagHashMap;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * 解析xml数据为HashMap
 */

public final class XmlMapHandler extends XmlParser {

	/**
	 * 创建栈结构存储解析出的标签、父结点和属性
	 */
	private Stack<String> tagStack = new Stack<String>();
	private Stack<TagHashMap> parentStack = new Stack<TagHashMap>();
	private Stack<TagHashMap> attributeStack = new Stack<TagHashMap>();

	private String currentTag = "";//当前解析的标签
	private String tagName = "";//当前结束的标签
	private String text = "";//当前标签的文本内容
	
	private int depth = 0;//当前深度，用于判断属性是子节点的属性还是父节点的属性，实现父子节点的生成

	/**
	 * 文档的根结构，之后用于存放刚结束的父节点
	 */
	private TagHashMap<String, Object> root;

	/**
	 * 存储当前结果的结构
	 */
	private TagHashMap<String, Object> current;
	
	/**
	 * 返回解析结果
	 */
	public TagHashMap<String, Object> getResult(){
		// After a complete parse this is the document-level map whose single key is the root tag.
		// For example, <a><b>x</b></a> gives a map from a to a map holding b's node, which has
		// textPA x, plus a's attributesPA.
		return current;
	}

	/**
	 * 每一个结束标签所结束的节点的文本内容都是最后需要的，此处使用StringBuffer，提高效率
	 */
	StringBuffer textBuffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length) {
		// The buffer is cleared only in startElement, so the text read at an end tag is whatever
		// arrived since the most recent start tag.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void startDocument() {
		root = new TagHashMap<String, Object>();
		current = root;
	}

	/*
	 * 对于末端节点来说，节点已经结束，解析的内容都在节点中，封装为
	 * <String,Object>-<服务器数据名,<String,TagMap>-<服务器属性名，属性值>>
	 * 
	 * 对于有子节点的父节点来说，此处需要保存当前已经解析的所有的数据 ，封装为<String，Object>-<服务器tag名，父节点对象> 返回给父节点的父节点
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {

		tagName = "".equals(localName) ? qName : localName;
		text = textBuffer.toString().trim();
			
	    try{		    	
    		String topStr = tagStack.empty() ? "" : tagStack.peek().toString();
	    	// An end tag that does not match the innermost open tag changes nothing.
	    	if(topStr.equalsIgnoreCase(tagName)){//结束的节点
	    		tagStack.pop();
	    		// After popping a leaf, the open-tag count equals depth. For <a><b>x</b></a>, b
	    		// opened level 1 and leaves only a open, so b is stored as a node in the level-1
	    		// map.
	    		if(depth == tagStack.size())//属性由栈内弹出后应正确设置为当前节点的属性
	    		{
	    			if(current.containsKey(tagName))//该节点已经遍历过，其名字作为map的key值得到映射，需修改
	    			{
	    				int count = countKey(current,tagName);
	    				// For example, a third <item> in the same map sees keys item and item1, so
	    				// count is 2 and it is stored as item2.
	    				current.put(tagName+count, createNode(text, attributeStack.pop()));//若不加入数字将覆盖掉同名节点
	    			}
	    			else//现在的节点名字没有出现过，直接添加
	    			{
	    				current.put(tagName, createNode(text, attributeStack.pop()));	
	    			}
	    		}
	    		else if(depth-1 == tagStack.size())//结束的是父节点，将其挂到上一层
	    		{
	    			root = current;
	    			root.put("attributesPA", attributeStack.pop());//父节点属性
	    			current = parentStack.pop();
	    			attachChild();
	    			depth--;
	    		}
	    	}
	     }catch(EmptyStackException ese){
	    	 ese.printStackTrace();
	     }catch(Exception e){
	    	 e.printStackTrace();
	     }
		
	}
	
	/**
	 * 将子节点挂在父节点之下(若标签重名则加数字标识)
	 */
	private void attachChild()
	{
		if(current.containsKey(tagName))//该节点已经遍历过，其名字作为map的key值得到映射，需修改
			{
				int count = countKey(current,tagName);
				current.put(tagName+count, root);//若不加入数字将覆盖掉同名节点
			}
			else//现在的节点名字没有出现过，直接添加
			{
				current.put(tagName, root);	
			}
	}
	
	/**
	 * 获取MAP用于保存解析数据的子节点的数据的结构
	 */	
	private TagHashMap<String, Object> createNode(String text_, TagHashMap attributes_) {
		TagHashMap<String, Object> result = new TagHashMap<String, Object>();
		result.put("attributesPA", attributes_);
		result.put("textPA", text_);
		return result;
	}
	
	/**
	 * 获取以prefix为前缀的key的数量
	 */
	private int countKey(TagHashMap<String, Object> target,String prefix)
	{
		// Counts each key that begins with prefix, so keys that merely start with the name are
		// counted along with exact matches.
		HashMap<String, Object> map = (HashMap<String, Object>) target.clone();
		int result = 0;
		Set<Map.Entry<String, Object>> sets = map.entrySet();
		for(Map.Entry<String, Object> entry : sets)
		{
			if(entry.getKey().startsWith(prefix))
			{
				result ++;
			}
		}
		return result;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String name = "".equals(localName) ? qName : localName;
		textBuffer.delete(0, textBuffer.length());
		currentTag = name;
		TagHashMap<String,String> attribute = new TagHashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {//解析出tag对应的属性
			String attrUri = "".equals(attributes.getLocalName(i)) ? attributes.getQName(i) : attributes.getLocalName(i);
			String value = attributes.getValue(i);
			attribute.put(attrUri, value);
		}
		attributeStack.push(attribute);
		// The first child under an open element opens a new level. For <a><b>, tagStack holds only
		// a when b starts, so depth+1 equals 1, the current map is saved on parentStack, and b and
		// its siblings collect in a fresh map.
		if(depth+1 == tagStack.size())//当前标签是某个节点的子节点，进入新的一层
		{
			parentStack.push(current);
			current = new TagHashMap<String, Object>();
			depth++;//表示新加入了一层
		}
		tagStack.push(currentTag);
	}
	
	@Override
	public void endDocument() {
		current.toString();
		current.size();
	}
}
