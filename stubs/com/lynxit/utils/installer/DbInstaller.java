/*
 * Stand-in for the maker's installer utilities (com.lynxit.utils.installer), which no registry serves.
 * It only holds the nested <installer installerClass="..."/> element that Ant creates for an installer task.
 */
package com.lynxit.utils.installer;

public class DbInstaller {

	public static class Installer {
		private String installerClass = null;

		public String getInstallerClass() {
			return installerClass;
		}

		public void setInstallerClass(String _installerClass) {
			installerClass = _installerClass;
		}
	}
}
