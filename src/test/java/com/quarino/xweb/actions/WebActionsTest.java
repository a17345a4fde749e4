/*
 * Runs the example web application in an embedded Tomcat, started once for the class from a
 * temporary copy of examples/webapp, and drives its actions over HTTP. send builds each request
 * and keeps the session cookie on the test instance, while redirect also requires a 302 and
 * returns the decoded Location. count, notes and logs read the database through Hibernate to check
 * what an action stored or logged. Tests whose rows other tests may also write compare counts
 * taken before and after the request.
 */
package com.quarino.xweb.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.hibernateentities.XWebUser;
import com.quarino.TestConfigManager;
import com.quarino.examples.web.WebExample;
import com.quarino.reports.ReportsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.jsp.jstl.core.Config;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web actions through HTTP requests to the example application in an embedded Tomcat. */
public class WebActionsTest {
	private static Tomcat tomcat;
	private static File webapp;
	/**
	 * JUnit makes a new instance for each test method, so every test starts as a fresh browser
	 * with no session.
	 */
	private String cookie;

	@BeforeClass
	public static void start() throws Exception {
		new TestConfigManager();
		// Working on a copy keeps the xweb.xml edit and the uploaded files out of the source tree.
		webapp = Files.createTempDirectory("webapp").toFile();
		FileUtils.copyDirectory(new File("examples/webapp"), webapp);
		File xweb = new File(webapp, "WEB-INF/xweb.xml");
		// Gives every element named upload a limit of 1048576 bytes (1 MB), which the oversized
		// upload in uploadLandsInTheTemporaryDirectory relies on.
		FileUtils.writeStringToFile(xweb, FileUtils.readFileToString(xweb, "UTF-8").replace("name=\"upload\"", "name=\"upload\" maxpostsize=\"1048576\""), "UTF-8");
		// Port 0 lets the system pick a free port; send reads the real one back from the
		// connector.
		tomcat = WebExample.start(0, webapp);
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** One request of this test's browser (its session cookie kept); redirects are not followed. */
	private HttpURLConnection send(String _path, String _body, String... _headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + _path).openConnection();
		// Without this the 302 would be followed, and redirect could not see the status or the
		// Location header.
		connection.setInstanceFollowRedirects(false);
		// A Content-Type given in _headers replaces this default, because those headers are set
		// afterwards.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// _headers holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < _headers.length; i += 2) {
			connection.setRequestProperty(_headers[i], _headers[i + 1]);
		}
		if (_body != null) {
			// Writing a body makes HttpURLConnection send a POST; with a null body the request is
			// a GET.
			connection.setDoOutput(true);
			connection.getOutputStream().write(_body.getBytes(StandardCharsets.UTF_8));
		}
		// Sends the request and reads the response headers before Set-Cookie is looked at.
		connection.getResponseCode();
		if (connection.getHeaderField("Set-Cookie") != null) {
			// Keeps only the name=value part, e.g. "JSESSIONID=abc; Path=/; HttpOnly" gives
			// "JSESSIONID=abc". A new cookie from the server replaces the old one.
			cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		}
		return connection;
	}

	private String redirect(String _path, String _body, String... _headers) throws IOException {
		HttpURLConnection connection = send(_path, _body, _headers);
		assertEquals(302, connection.getResponseCode());
		// Decoding turns %XX escapes and '+' back into text, so the checks can compare readable
		// messages such as "errMsg=The user is not logged.".
		return URLDecoder.decode(connection.getHeaderField("Location"), "UTF-8");
	}

	private static long count(String _hql, Object _value) throws Exception {
		// The HQL takes one positional parameter. Sessions are released even when the query
		// throws, so the next count starts clean.
		try {
			Session session = DataSourcesManager.getLocalInstance().getHibernateSession();
			return (Long) session.createQuery(_hql).setParameter(0, _value).uniqueResult();
		} finally {
			DataSourcesManager.getLocalInstance().releaseSessions();
		}
	}

	private static long notes(String _text) throws Exception {
		return count("select count(*) from Note where text = ?", _text);
	}

	private static long logs(String _type) throws Exception {
		return count("select count(*) from Log where type = ?", _type);
	}

	@Test
	public void formActionsCommitOrRollBackAndRedirect() throws Exception {
		// Before login the save is refused and nothing is stored.
		assertTrue(redirect("/save.do", "text=anonymous").endsWith("/index.jsp?errMsg=The user is not logged."));
		assertEquals(0, notes("anonymous"));
		redirect("/login.do", "username=demo&password=demo");
		assertTrue(redirect("/save.do", "text=basic").endsWith("/index.jsp"));
		assertEquals(1, notes("basic"));
		// '+' decodes to a space, so the text is "far too long for a note", which fails the field
		// check.
		String location = redirect("/save.do", "text=far+too+long+for+a+note");
		assertTrue(location, location.endsWith("/index.jsp?errMsg.text=Too long&errMsg=Some fields have errors."));
		assertEquals(0, notes("far too long for a note"));
		String unexpected = "/index.jsp?errMsg=Unexpected error: org.hibernate.exception.DataException: could not insert: [com.quarino.examples.web.Note].";
		// This 300-character text gets past the field check and fails at the insert. Both save and
		// check are expected to report the database's DataException.
		location = redirect("/save.do", "text=" + String.join("", Collections.nCopies(300, "x")));
		assertTrue(location, location.endsWith(unexpected));
		location = redirect("/check.do", "text=" + String.join("", Collections.nCopies(300, "x")));
		assertTrue(location, location.endsWith(unexpected));
		assertTrue(redirect("/check.do", "text=").endsWith("/index.jsp?errMsg.text=error.required&errMsg=Some fields have errors."));
		assertTrue(redirect("/check.do", "text=enhanced").endsWith("/index.jsp"));
		assertEquals(1, notes("enhanced"));
	}

	@Test
	public void concurrentSavesThroughAnEnhancedActionAllCommit() throws Exception {
		ExecutorService browsers = Executors.newFixedThreadPool(4);
		// invokeAll waits for all 40 requests on 4 threads. Each request must get a 302 to
		// index.jsp, and afterwards 40 notes must exist, so no save may be lost.
		for (Future<String> save : browsers.invokeAll(Collections.nCopies(40, (Callable<String>) () -> redirect("/check.do", "text=concurrent")))) {
			assertTrue(save.get(), save.get().endsWith("/index.jsp"));
		}
		browsers.shutdown();
		assertEquals(40, notes("concurrent"));
	}

	@Test
	public void downloadIsAZipOfTheGeneratedFiles() throws Exception {
		// No login happens here, so the user entry is expected to read ANONYMOUS.
		HttpURLConnection connection = send("/download.do?FileName=notes", null);
		assertEquals("application/zip", connection.getContentType());
		assertEquals("inline; filename=\"notes.zip\"", connection.getHeaderField("Content-Disposition"));
		ZipInputStream zip = new ZipInputStream(connection.getInputStream());
		ZipEntry entry = zip.getNextEntry();
		assertEquals("notes.txt", entry.getName());
		assertEquals("user.txt", zip.getNextEntry().getName());
		// Reads only the current entry, user.txt, up to its end.
		assertEquals("ANONYMOUS", IOUtils.toString(zip, "ISO-8859-1"));
	}

	@Test
	public void uploadLandsInTheTemporaryDirectory() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Hand-built multipart body with boundary XX: one part named file, called hello.txt,
		// holding "hi there". The multipart format needs the CRLF line ends.
		body.write(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"hello.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhi there\r\n--XX--\r\n").getBytes(StandardCharsets.UTF_8));
		String location = redirect("/upload.do", body.toString("UTF-8"), "Content-Type", "multipart/form-data; boundary=XX");
		assertTrue(location, location.endsWith("/index.jsp?file=hello.txt&success=true"));
		// The upload is expected in one new folder under WEB-INF/uploads, under its own file name.
		// This list is null if the folder does not exist.
		File[] folders = new File(webapp, "WEB-INF/uploads").listFiles();
		assertEquals(1, folders.length);
		assertEquals("hi there", FileUtils.readFileToString(new File(folders[0], "hello.txt"), "UTF-8"));
		// a body over the maxpostsize set above (1 MB) goes to the error page and is not stored
		String big = "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.txt\"\r\n\r\n"
				+ String.join("", Collections.nCopies(1100000, "x")) + "\r\n--XX--\r\n";
		location = redirect("/upload.do", big, "Content-Type", "multipart/form-data; boundary=XX");
		assertTrue(location, location.contains("exceeds the configured maximum (1048576)") && location.endsWith("&success=false"));
		// The recursive listing must still hold only hello.txt, so no part of big.txt was written.
		assertEquals(1, FileUtils.listFiles(new File(webapp, "WEB-INF/uploads"), null, true).size());
	}

	@Test
	public void updateFollowsOnlyLocalTargets() throws Exception {
		String referer = "http://localhost/form.jsp";
		assertTrue(redirect("/update.do", "afterUpdateGoto=/index.jsp?id=3", "Referer", referer).endsWith("/index.jsp?id=3"));
		assertEquals(referer, redirect("/update.do", "afterUpdateGoto=//elsewhere.example/", "Referer", referer));
		assertEquals(referer, redirect("/update.do", "afterUpdateGoto=http://elsewhere.example/", "Referer", referer));
	}

	@Test
	public void localeIsStoredOnTheUserAndTheSession() throws Exception {
		redirect("/login.do", "username=demo&password=demo");
		assertTrue(redirect("/locale.do", "language=es&country=ES").endsWith("/index.jsp"));
		Locale spanish = new Locale("es", "ES");
		try {
			XWebUser user = (XWebUser) DataSourcesManager.getLocalInstance().getHibernateSession("hibernateXWeb").get(XWebUser.class, "demo");
			assertEquals(spanish, user.getLocale());
		} finally {
			DataSourcesManager.getLocalInstance().releaseSessions();
		}
		// The root context is found under the name "". The cookie's value after '=' is the session
		// id, used to read the server-side session directly. JSTL's Config keeps session-scoped
		// settings under the name plus ".session".
		Context context = (Context) tomcat.getHost().findChild("");
		Object locale = context.getManager().findSession(cookie.substring(cookie.indexOf('=') + 1)).getSession().getAttribute(Config.FMT_LOCALE + ".session");
		assertEquals(spanish, locale);
	}

	@Test
	public void eachAuthenticationEventIsLogged() throws Exception {
		// Counts taken first, so each check holds whatever earlier tests logged.
		long failures = logs("error.user.login"), logins = logs("audit.user.login"), refusals = logs("error.user.not.authorized"), logouts = logs("audit.user.logout");
		assertTrue(redirect("/login.do", "username=demo&password=wrong").contains("errMsg=Wrong user name or password"));
		assertEquals(failures + 1, logs("error.user.login"));
		redirect("/login.do", "username=demo&password=demo");
		assertEquals(logins + 1, logs("audit.user.login"));
		// A refused admin request answers 403 rather than redirecting, so send is used here
		// instead of redirect.
		assertEquals(403, send("/admin.do", null).getResponseCode());
		assertEquals(refusals + 1, logs("error.user.not.authorized"));
		redirect("/logout.do", null);
		assertEquals(logouts + 1, logs("audit.user.logout"));
	}

	@Test
	public void exportReportSendsThePdfOrRefusesAMissingTemplate() throws Exception {
		redirect("/login.do", "username=demo&password=demo");
		HttpURLConnection connection = send("/exportReport.do?Report=reports/notes.jrxml&Title=Sales", null);
		assertEquals("application/pdf", connection.getContentType());
		String text = ReportsTest.pdfText(IOUtils.toByteArray(connection.getInputStream()));
		assertTrue(text, text.contains("Sales") && text.contains("Row 1") && text.contains("Row 2"));
		long failures = logs("error.report.generation.fail");
		// A template that does not exist should redirect with an error and add one generation-fail
		// log. The log holding this exact message must exist exactly once.
		String location = redirect("/exportReport.do?Report=reports/none.jrxml", null);
		assertTrue(location, location.endsWith("/index.jsp?errMsg=Report reports/none.jrxml generation fail."));
		assertEquals(failures + 1, logs("error.report.generation.fail"));
		assertEquals(1, count("select count(*) from Log where message = ?", "The report reports/none.jrxml could not be generated."));
	}
}
