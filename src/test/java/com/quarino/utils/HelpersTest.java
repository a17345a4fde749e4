/*
 * Checks message formatting from a resource bundle, day comparison of calendars in a fixed time
 * zone, and lookup of methods that carry a JPA @Id annotation.
 */
package com.quarino.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.persistence.Id;

import org.junit.Test;

/** String, localized message, date and reflection helpers. */
public class HelpersTest {

	public static class Row {
		@Id
		public Long getId() {
			return 1L;
		}

		@Id
		public void setId(Long _id) {
		}

		public String getName() {
			return null;
		}
	}

	private static Calendar madrid(int _day, int _hour, int _minute) {
		Calendar reply = Calendar.getInstance(TimeZone.getTimeZone("Europe/Madrid"));
		// clear() zeroes the seconds and milliseconds, so the calendars differ only in the fields
		// that are set.
		reply.clear();
		reply.set(2024, Calendar.MAY, _day, _hour, _minute);
		return reply;
	}

	@Test
	public void localizedMessageDatePartComparisonAndAnnotatedMethods() throws Exception {
		ResourceBundle bundle = new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "hello", "Hola {0}" }, { "world", "mundo" } };
			}
		};
		// string arguments are keys too
		assertEquals("Hola mundo", StringUtils.formatLocalizedMessage(bundle, Locale.ROOT, "hello", "Hi {0}", new Object[] { "world" }));

		// 00:30 and 23:30 on 6 May in Madrid fall on the same day, giving 0. 23:30 on 5 May is a
		// day earlier than 00:30 on 6 May, giving -1, though they are one hour apart.
		assertEquals(0, UtilDate.compareDates(madrid(6, 0, 30), madrid(6, 23, 30)));
		assertEquals(-1, UtilDate.compareDates(madrid(5, 23, 30), madrid(6, 0, 30)));

		assertEquals("getId", ReflectionUtils.getAnnotatedMethod(new Row(), true, Id.class).getName());
		// With false, both @Id methods are returned, the getter and the setter.
		assertEquals(2, ReflectionUtils.getAnnotatedMethods(new Row(), false, Id.class).size());
	}
}
