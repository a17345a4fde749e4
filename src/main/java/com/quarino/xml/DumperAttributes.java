/*
 * Holds the two flags XMLDummie checks for each dump key: whether to capture only the open path
 * with its attributes, and whether to dump at the element's end.
 */
package com.quarino.xml;

public class DumperAttributes{
	public boolean onlyAttributes = false;
	public boolean onEnd = true;
	
	protected DumperAttributes(boolean _onlyAttributes, boolean _onEnd){
		onlyAttributes = _onlyAttributes;
		onEnd = _onEnd;
	}
}
