/*
 * Top-level class name for the direct-value GetterFinderTag_20 tag variant.
 */
package com.quarino.xweb.webcomp.utils;

public class GetterFinderTag20 extends GetterFinderTag.GetterFinderTag_20 {

    private static final long serialVersionUID = 7864345881624969080L;

}
