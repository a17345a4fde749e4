/*
 * Module getters; functions come as a FunctionDictAdapter implementation class, while
 * FunctionDictAdapter.getModule links back to a module instance.
 */
package com.quarino.xweb.installer.adapters;

public interface ModuleDictAdapter {

  public String getId();

  public String getTitle();

  public String getAdminUri();

  public String getDescription();

  public String getIcon1();
  
  public Class<? extends FunctionDictAdapter> getFunctions();

}
