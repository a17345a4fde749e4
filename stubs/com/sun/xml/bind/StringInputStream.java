/*
 * Stand-in for com.sun.xml.bind.StringInputStream of the JAXB 1 runtime (com.sun.xml.bind:jaxb-impl
 * 1.0.6). That artifact has the same coordinates as the JAXB 2 runtime the JAX-WS jobs need, so
 * Maven can keep only one of them. It reads the string's characters as UTF-8 bytes.
 */
package com.sun.xml.bind;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class StringInputStream extends ByteArrayInputStream {

	public StringInputStream(String _string) {
		super(_string.getBytes(StandardCharsets.UTF_8));
	}
}
