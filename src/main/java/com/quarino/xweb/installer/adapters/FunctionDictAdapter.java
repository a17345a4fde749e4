/*
 * Getter-only contract for a function's code, URL, name and owning ModuleDictAdapter.
 */
package com.quarino.xweb.installer.adapters;

public interface FunctionDictAdapter {

  public java.lang.String getCode();

  public java.lang.String getUrl();

  public java.lang.String getName();

  public ModuleDictAdapter getModule();

}
