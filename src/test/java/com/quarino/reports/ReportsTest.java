package com.quarino.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quarino.TestConfigManager;
import com.quarino.exception.FPMException;

public class ReportsTest {
	/** The example web application, whose report the tests fill. */
	private static final String base = "examples/webapp/";

	@BeforeClass
	public static void setUp() {
		new TestConfigManager();
	}

	/** The text of the first page of a PDF. */
	public static String pdfText(byte[] _pdf) throws Exception {
		return new PdfTextExtractor(new PdfReader(_pdf)).getTextFromPage(1);
	}

	@Test
	public void aCachedReportFillsWithItsParameterAndSubreport() throws Exception {
		ReportBean report = ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/notes.jrxml");
		assertSame(report, ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/notes.jrxml"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report.getEngine().generateReport(report, null, null, out, Collections.<String, Object> singletonMap("Title", "Sales"),
				new DefaultReportProcessorFactory().getReportProcessor(null, "reports/notes.jrxml", null));
		String text = pdfText(out.toByteArray());
		assertTrue(text, text.contains("Sales") && text.contains("Row 1") && text.contains("Row 2"));
	}

	@Test
	public void aMissingTemplateIsRefused() {
		try {
			ReportsCache.getReport(base, ReportEnginesDict.JASPERREPORTS, Locale.ENGLISH, "reports/none.jrxml");
			fail();
		} catch (FPMException e) {
			assertEquals(ReportsErrorDict.TEMPLATENOTFOUND.getMessageKey(), e.getMessageKey());
		}
	}
}
