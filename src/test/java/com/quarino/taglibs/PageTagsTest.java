/*
 * Starts the example application in an embedded Tomcat once per class and requests its tag test
 * pages over HTTP, checking the HTML they produce. request() carries a session cookie, so form
 * state left by an earlier POST to check.do or update.do is rendered by the next page request. The
 * tests cover component copying, error display modes, per-request locale, date arithmetic, getter
 * listing, export links, reference rendering and EL functions.
 */
package com.quarino.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarino.examples.web.WebExample;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The JSP tags and EL functions on the example application's pages in an embedded Tomcat. */
public class PageTagsTest {
	private static Tomcat tomcat;
	/**
	 * JUnit creates a new instance for each test method, so each test starts with a null cookie
	 * and therefore in a new session.
	 */
	private String cookie;

	@BeforeClass
	public static void start() throws Exception {
		// request() reads the actual port from the connector rather than relying on the value
		// passed here.
		tomcat = WebExample.start(0, new File("examples/webapp"));
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		// stop() is followed by destroy() so the server's resources are released after the last
		// test.
		tomcat.destroy();
	}

	/** The page's HTML (a POST when a body is given), in this test's session, with the headers given as name, value. */
	private String request(String _path, String _body, String... _headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + _path).openConnection();
		// A redirect is returned as is, and it passes the status check below because only codes of
		// 400 and up fail.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// Headers come as name, value pairs, so the array must have an even length.
		for (int i = 0; i < _headers.length; i += 2) {
			connection.setRequestProperty(_headers[i], _headers[i + 1]);
		}
		// Writing a body makes HttpURLConnection send a POST. The body has to be written before
		// any header is read, because reading a header sends the request.
		if (_body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(_body.getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getHeaderField("Set-Cookie") != null) {
			// Only the name=value part before the first semicolon is kept, dropping attributes
			// such as Path. Each new Set-Cookie replaces the stored cookie.
			cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		}
		assertTrue(connection.getResponseCode() < 400);
		return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
	}

	@Test
	public void componentsAreCopiedIntoAndRemovedFromAContainer() throws Exception {
		request("/check.do", "submittingComponent=note&text=");
		request("/update.do", "submittingComponent=copy&title=x");
		// check.do leaves an empty-text error on note and update.do posts a title on copy. The
		// page must then end with note's error copied into one paragraph, followed by an empty
		// paragraph.
		assertTrue(request("/tags/components.jsp?origin=note&destiny=copy", null).endsWith("<p>text - Write a text<br/></p><p></p>\n"));
	}

	@Test
	public void formErrorsInEachShowMode() throws Exception {
		request("/check.do", "submittingComponent=note&text=");
		// Splitting on <script puts the page head in modes[0] and the output of the three show
		// modes in modes[1] to modes[3].
		String[] modes = request("/tags/errors.jsp", null).split("<script");
		String title = "fieldWithError.title='Write a text';", field = "Insertion.After(document.note.text,'<div class=\"classErrors\">Write a text</div>');";
		String formError = "<div class=\"classErrors\">Check the fields</div>";
		// Mode 1 sets only the title and mode 2 inserts only the field message. Mode 3 does both,
		// and also lists every error after the form error.
		assertTrue(modes[1].contains(title) && !modes[1].contains(field) && modes[1].endsWith(formError + "\n"));
		assertTrue(!modes[2].contains(title) && modes[2].contains(field) && modes[2].endsWith(formError + "\n"));
		assertTrue(modes[3].contains(title) && modes[3].contains(field));
		assertTrue(modes[3].endsWith(formError + "\n<div class=\"classErrors\">Check the fields<br/>text - Write a text<br/></div>\n"));
	}

	@Test
	public void tagPagesOpenInAFreshSession() throws Exception {
		assertTrue(request("/tags/errors.jsp", null).contains("<form name=\"note\""));
		// Dropping the cookie makes the next request open a new session, so each page must render
		// its form without any state from the previous request.
		cookie = null;
		assertTrue(request("/tags/components.jsp?origin=note&destiny=copy", null).contains("<form name=\"copy\""));
	}

	@Test
	public void formErrorsInTheLocaleOfEachRequest() throws Exception {
		request("/check.do", "submittingComponent=note&text=");
		// The errors are created once and then shown in each request's Accept-Language, so the
		// same session yields English and then Spanish text.
		assertTrue(request("/tags/errors.jsp", null, "Accept-Language", "en").endsWith("<div class=\"classErrors\">Check the fields<br/>text - Write a text<br/></div>\n"));
		assertTrue(request("/tags/errors.jsp", null, "Accept-Language", "es").endsWith("<div class=\"classErrors\">Revisa los campos<br/>text - Escribe un texto<br/></div>\n"));
	}

	@Test
	public void dateCalculation() throws Exception {
		// Adding one Day to 2024-12-31 crosses into the next year: 2025-01-01 at midnight.
		assertTrue(request("/tags/date.jsp?base=2024-12-31&field=Day&value=1", null).endsWith("<p>2025-01-01 00:00:00</p>\n"));
	}

	@Test
	public void datesWithoutBaseFromTheNowOfEachRequest() throws Exception {
		String first = request("/tags/date.jsp?field=second&value=0", null);
		// Waiting over a second lets the second-resolution "now" advance, so the later page
		// compares greater as a whole string.
		Thread.sleep(1100);
		assertTrue(request("/tags/date.jsp?field=second&value=0", null).compareTo(first) > 0);
	}

	@Test
	public void getterNames() throws Exception {
		// Splitting on <p> and </p> leaves the paragraph contents at odd indexes, here lists[1]
		// and lists[3].
		String[] lists = request("/tags/getters.jsp?bean=com.quarino.jstl.functions.beans.CountryBean", null).split("</?p>");
		// The order of code and name is not fixed, so both orders are accepted.
		assertTrue(lists[1].matches("\\[(code, name|name, code)\\]"));
		// The second list has three names: class, alongside code and name.
		assertEquals(3, lists[3].split(", ").length);
		assertTrue(lists[3].contains("class") && lists[3].contains("code") && lists[3].contains("name"));
	}

	@Test
	public void exportLink() throws Exception {
		assertTrue(request("/tags/export.jsp?title=Notes", null)
				.endsWith("<a title=\"Notes\" href=\"exportReport.do?Report=reports%2Fnotes.jrxml&Title=Notes\" class=\"pdf\">Notes in PDF</a>\n"));
		// the text the page escaped stays escaped
		assertTrue(request("/tags/export.jsp?title=Q%26A+%3Cdraft%3E", null).endsWith("class=\"pdf\">Q&amp;A &lt;draft&gt; in PDF</a>\n"));
	}

	@Test
	public void referencesRenderedByTheBody() throws Exception {
		// The message decodes to "See (href:doc=manual.html) and (href:doc=faq.html)." and each
		// reference becomes a link to its document.
		String page = request("/tags/references.jsp?message=See+%28href%3Adoc%3Dmanual.html%29+and+%28href%3Adoc%3Dfaq.html%29.", null);
		assertTrue(page.contains("<p>See <a href=\"manual.html\">manual.html</a> and <a href=\"faq.html\">faq.html</a>.</p>"));
		// In the body-rendered form, each plain text segment becomes a link to index.jsp and each
		// reference is shown in bold.
		assertTrue(page.contains("<p><a href=\"index.jsp\" class=\"text\">See </a><b>manual.html</b><a href=\"index.jsp\" class=\"text\"> and </a>"
				+ "<b>faq.html</b><a href=\"index.jsp\" class=\"text\">.</a></p>"));
		page = request("/tags/references.jsp?message=1+%3C+2%2C+see+%28href%3Adoc%3Dfaq.html%29.", null);
		// The < in the message must come out escaped as &lt; in both renderings.
		assertTrue(page.contains("<p>1 &lt; 2, see <a href=\"faq.html\">faq.html</a>.</p>"));
		assertTrue(page.contains("<a href=\"index.jsp\" class=\"text\">1 &lt; 2, see </a>"));
	}

	@Test
	public void elFunctions() throws Exception {
		String page = request("/tags/functions.jsp", null);
		assertTrue(page.contains("<p>UTF-8 b 3 it\\'s HALF_UP</p>"));
		assertTrue(page.contains("<p>Allemagne francés Spain, France</p>"));
		assertTrue(page.contains("<p>UP DOWN CEILING FLOOR HALF_UP HALF_DOWN HALF_EVEN UNNECESSARY </p>"));
		assertTrue(page.contains("<pre>1|\ta=1\n2|\tb=2\n</pre>"));
		// The trace of a failing stringCharAt call is printed into the page, while the page itself
		// still returns a status below 400.
		assertTrue(page.contains("java.lang.StringIndexOutOfBoundsException") && page.contains("at com.quarino.jstl.functions.LynxFunctions.stringCharAt("));
		assertTrue(page.contains(" Europe/Madrid "));
		// Country names are in Spanish, and DE=Alemania must come before ES=España.
		assertTrue(page.contains("DE=Alemania;AD=Andorra;") && page.indexOf("DE=Alemania;") < page.indexOf("ES=España;"));
		assertTrue(page.contains("en=Englisch;") && page.contains("de=Deutsch;"));
	}
}
