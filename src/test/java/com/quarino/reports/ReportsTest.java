/*
 * Exercises ReportsCache and JasperReports filling against templates of the example web
 * application. The tests check that the cache returns the same compiled ReportBean for the same
 * key and keeps separate entries for each locale and base path. They also check that the template
 * stream is closed whether compilation succeeds or throws, and that a missing template is refused.
 * A TestConfigManager is built once before any test runs.
 */
package com.quarino.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quarino.TestConfigManager;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.reports.adapters.ReportEngineAdapter;
import com.quarino.reports.adapters.ReportProcessorAdapter;

public class ReportsTest {
	/** The example web application, whose report the tests fill. */
	private static final String base = "examples/webapp/";

	@BeforeClass
	public static void setUp() {
		// The instance is not kept; the tests rely only on what its construction sets up.
		new TestConfigManager();
	}

	/** The text of the first page of a PDF. */
	public static String pdfText(byte[] _pdf) throws Exception {
		// PdfReader numbers pages from 1, so this extracts the first page.
		return new PdfTextExtractor(new PdfReader(_pdf)).getTextFromPage(1);
	}

	@Test
	public void aCachedReportFillsWithItsParameterAndSubreport() throws Exception {
		ReportBean report = ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/notes.jrxml");
		// A second lookup with the same base, engine, locale and name must return the identical
		// instance rather than a recompiled one.
		assertSame(report, ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/notes.jrxml"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null session and null user are enough here. The PDF text must contain the Title
		// parameter and both subreport rows.
		report.getEngine().generateReport(report, null, null, out, Collections.<String, Object> singletonMap("Title", "Sales"),
				new DefaultReportProcessorFactory().getReportProcessor(null, "reports/notes.jrxml", null));
		String text = pdfText(out.toByteArray());
		assertTrue(text, text.contains("Sales") && text.contains("Row 1") && text.contains("Row 2"));
	}

	@Test
	public void eachLocaleAndBasePathHasItsOwnCompiledReport() throws Exception {
		ReportBean english = ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/rows.jrxml");
		ReportBean spanish = ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, new Locale("es"), "reports/rows.jrxml");
		// "./" plus base names the same folder but is a different key, so it gets its own entry
		// whose RESOURCESBASE is exactly that string.
		ReportBean elsewhere = ReportsCache.getReport("./" + base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/rows.jrxml");
		assertEquals(Locale.ENGLISH, english.getParameters().get("REPORT_LOCALE"));
		assertEquals(new Locale("es"), spanish.getParameters().get("REPORT_LOCALE"));
		assertEquals("./" + base, elsewhere.getParameters().get("RESOURCESBASE"));
	}

	@Test
	public void theTemplateIsClosedWhetherItCompilesOrNot() throws Exception {
		final List<InputStream> templates = new ArrayList<InputStream>();
		// Records every template stream it receives, delegates the first compilation to
		// JasperReports and throws COMPILATIONERROR on every later one.
		ReportEngineAdapter engine = new ReportEngineAdapter() {
			public ReportBean compileReport(String _name, InputStream _template, Map<String, Object> _parameters) throws FPMException {
				templates.add(_template);
				if (templates.size() > 1) {
					throw new FPMException(ReportsErrorDict.COMPILATIONERROR);
				}
				return ReportEnginesDict.JASPERREPORTS.compileReport(_name, _template, _parameters);
			}

			public void generateReport(ReportBean _report, Session _session, LoggedUser _user, OutputStream _out, Map<String, Object> _parameters,
					ReportProcessorAdapter _processor) {
			}
		};
		// GERMAN and FRENCH are distinct keys, so each triggers a compilation: the first succeeds
		// and the second throws.
		ReportsCache.getReport(base, engine, Locale.GERMAN, "reports/rows.jrxml");
		try {
			ReportsCache.getReport(base, engine, Locale.FRENCH, "reports/rows.jrxml");
			fail();
		} catch (FPMException e) {
			assertEquals(ReportsErrorDict.COMPILATIONERROR.getMessageKey(), e.getMessageKey());
		}
		// Every recorded stream, from both the successful and the failing compilation, must throw
		// IOException on read, which the test takes as proof it was closed.
		for (InputStream template : templates) {
			try {
				template.read();
				fail("the template is still open");
			} catch (IOException e) {
			}
		}
	}

	@Test
	public void aMissingTemplateIsRefused() {
		try {
			// The lookup is expected to fail with TEMPLATENOTFOUND instead of returning a
			// ReportBean.
			ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/none.jrxml");
			fail();
		} catch (FPMException e) {
			assertEquals(ReportsErrorDict.TEMPLATENOTFOUND.getMessageKey(), e.getMessageKey());
		}
	}
}
