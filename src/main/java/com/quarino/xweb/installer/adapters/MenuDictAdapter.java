/*
 * Menu getters for codes, name, URL, icons and existence; submenus come as a MenuDictAdapter
 * implementation class, not as instances.
 */
package com.quarino.xweb.installer.adapters;

public interface MenuDictAdapter {
	
	public String getInternalCode();

	public String getCode();

	public String getName();

	public String getUrl();

	public String getUrlIcon1();

	public String getUrlIcon2();
	
	public boolean isExistent();
	
	public Class<? extends MenuDictAdapter> getSubmenuDict();

}
