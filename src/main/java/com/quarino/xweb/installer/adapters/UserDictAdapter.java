/*
 * User account getters: id, existence flag, password, homepage, personal details, locale, and
 * group memberships as plain strings.
 */
package com.quarino.xweb.installer.adapters;

public interface UserDictAdapter {

  public String getId();

  public boolean isExistent();

  public String getPassword();

  public String getHomepage();

  public String getFirstName();

  public String getLastName();

  public String getEmail();

  public String getGender();

  public String getLocale();

  public String[] getGroups();
}
