/*
 * Top-level class name for the EL-evaluating GetterFinderTag_12 tag variant.
 */
package com.quarino.xweb.webcomp.utils;

public class GetterFinderTag12 extends GetterFinderTag.GetterFinderTag_12 {

    private static final long serialVersionUID = -5698523028702486565L;

}
