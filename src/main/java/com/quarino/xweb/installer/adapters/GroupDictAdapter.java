/*
 * Group getters: code, name, FunctionDictAdapter entries, menus and resource collections as plain
 * strings, and a system flag.
 */
package com.quarino.xweb.installer.adapters;

public interface GroupDictAdapter {

  public String getCode();

  public String getName();

  public FunctionDictAdapter[] getFunctions();

  public String[] getMenus();

  public String[] getResourceCollections();

  public boolean isSystemGroup();
}
