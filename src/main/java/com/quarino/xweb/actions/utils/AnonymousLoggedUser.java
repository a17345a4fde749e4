/*
 * Represents a visitor who has not signed in as a LoggedUser with fixed values: id "ANONYMOUS",
 * domain "NONE", homepage "/login.xwb", and never authenticated. Setters for id, email, password,
 * expiration, domain and homepage discard their input. Only the locale and three group sets hold
 * state, and group membership is answered from those sets.
 */
package com.quarino.xweb.actions.utils;

import com.lynxit.xweb.users.LoggedUser;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * AnonymousLoggedUser implements an empty user who is not logged. LoggedUser add 
 * informations that are useful for controlling the actions an authenticated user 
 * is authorized to do. AnonymousLoggedUser uses an HashSet to store all the groups 
 * the user belongs to.
 */
public class AnonymousLoggedUser implements LoggedUser {
	
	private static final long serialVersionUID = -7401449929496551754L;
	
	/**
	 * The set setters store the caller's set itself, so later add/remove calls change that set,
	 * and passing null makes those calls throw NullPointerException.
	 */
	private Set dynamicGroups_ = new HashSet();
	private Set staticGroups_ = new HashSet();
	private Set systemGroups_ = new HashSet();

	
	private Locale locale = null;
	
	public AnonymousLoggedUser(Locale _locale) {
		locale =_locale;
	}

	/**
	 * Builds a new union on each call; e.g. static {A}, dynamic {B}, system {A} gives {A, B}.
	 * Changing the result does not change the user.
	 */
	public Set getAssociatedGroups(){
		Set result = new HashSet();
		
		result.addAll(staticGroups_);
		result.addAll(dynamicGroups_);
		result.addAll(systemGroups_);
		
		return result;
	}
	
	/**
	 * System groups are not consulted here, so a group held only in systemGroups_ appears in
	 * getAssociatedGroups yet makes this return false.
	 */
	public boolean isInGroup(String groupName){
		return staticGroups_.contains(groupName) ||
			   dynamicGroups_.contains(groupName);
	}
	
	public void setDynamicGroups(Set dynamicGroups){
		 dynamicGroups_ = dynamicGroups;
	}

	public void addDynamicGroup(String groupId){
		 dynamicGroups_.add(groupId);
	}
	
	public  void removeDynamicGroup(String groupId){
		 dynamicGroups_.remove(groupId);
	}
	
	public void setSystemGroups(Set systemGroups){
		 systemGroups_ = systemGroups;
	}

	public void addSystemGroup(String groupId){
		 systemGroups_.add(groupId);
	}
	
	public  void removeSystemGroup(String groupId){
		 systemGroups_.remove(groupId);
	}
	
	public String getId() {
		return "ANONYMOUS";
	}

	public void setId(String id) {
		
	}

	public String getEmail() {
		return null;
	}

	public void setEmail(String email) {
		
	}



	public Date getExpirationDate() {
		return null;
	}

	public void setExpirationDate(Date expirationDate) {
		
	}


	public String getPassword() {
		return null;
	}

	public void setPassword(String password) {
		
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public void setAuthenticated(boolean authenticated) {
		
	}

	/**
	 * Reads the country from the locale; throws NullPointerException if the user was built or set
	 * with a null locale.
	 */
	protected String getCountry() {
		return locale.getCountry();
	}

	protected void setCountry(String country) {
		
	}

	public String getDomain() {
		return "NONE";
	}

	public void setDomain(String domain) {
		
	}

	public String getHomepage() {
		return "/login.xwb";
	}

	public void setHomepage(String homepage) {
		
	}

	@Override
	public String toString(){
		return getId();
	}
	
	/**
	 * When Object.clone succeeds, the copy is shallow and shares the same group sets and locale
	 * with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	
}
