/*
 * Calls the helper function classes directly and checks their edge cases: substring bounds,
 * cloning, reflective field reads, lenient int parsing, BigDecimal precision, XML calendars, and a
 * state lookup through a named resource.
 */
package com.quarino.fpm.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.quarino.fpm.FpmFixture;
import com.quarino.fpm.FpmFixture.Jobs;
import com.quarino.fpm.TestJob;
import com.quarino.managers.ConfigManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void objectFunctions() {
		ObjectFunctions functions = new ObjectFunctions();
		assertEquals("abc", functions.subString("abc", 0, 3));
		// The expected results are the whole string for (0,3), "bc" for an end of -1, and an empty
		// string for a start past the length, with no exception.
		assertEquals("bc", functions.subString("abc", 1, -1));
		assertEquals("", functions.subString("abc", 5, 9));
		assertEquals("", functions.secureSubString("", 0, 1));
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("x"));
		Object copy = functions.clone(list);
		assertEquals(list, copy);
		assertNotSame(list, copy);
		assertEquals("j", functions.getStringField(new TestJob("j"), "name"));
		// Unparseable text is expected to give 0.
		assertEquals(Integer.valueOf(0), functions.parseSecureInt("x"));
		BigDecimal digits = new BigDecimal("12345678901234567890.5");
		// The integer part already has 20 digits, so a precision of 20 with HALF_UP rounds .5 up,
		// giving ...891.
		assertEquals(new BigDecimal("12345678901234567891"), functions.defineBigDecimal(digits, 20, RoundingMode.HALF_UP));
	}

	@Test
	public void xmlCalendarOfADate() {
		assertEquals(2001, new WebServicesFunctions().getXMLGregorianCalendar(new GregorianCalendar(2001, 0, 2).getTime()).getYear());
	}

	@Test
	public void initialStateFromTheNamedResource() {
		// the fixture registers its resource as "fpmdb"
		FpmFixture.db.getId();
		FrameworkFunctions functions = new FrameworkFunctions() {
			protected ConfigManager getConfigManager() {
				return FpmFixture.config;
			}
		};
		assertEquals("NEW", functions.getInitialState("fpmdb", Jobs.JOBS, Jobs.NEW).getId().getCode());
	}
}
