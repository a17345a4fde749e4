/*
 * Getters for a named resource collection's description, URL pattern and restriction flag.
 */
package com.quarino.xweb.installer.adapters;

public interface ResourceCollectionDictAdapter {

  public String getName();

  public String getDescription();

  public String getUrlPattern();

  public boolean isRestrictionEnabled();

}
