/*
 * Checks that an FPMException built from a dictionary entry and a path argument yields the
 * expected text from the "testmessages" bundle and from the no-argument getMessage(). It also
 * checks that wrapping a plain throwable gives the UNEXPECTED_ERROR key, and that naming a bundle
 * that does not exist throws an FPMException with the BUNDLE_NOT_FOUND key.
 */
package com.quarino.exception;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import com.quarino.exception.dict.BasicErrorDict;

public class FPMExceptionTest {

	@Test
	public void messageIsLocalizedFromTheBundleOrFallsBackToItsDefaultText() throws Exception {
		FPMException e = new FPMException(BasicErrorDict.FILENOTEXIST, new Object[] { "/tmp/a.txt" });
		// The test bundle holds a Spanish text for FILENOTEXIST, and {0} becomes the path given in
		// the argument array.
		assertEquals("El fichero /tmp/a.txt no existe.", e.getMessage("testmessages", Locale.ROOT));
		assertEquals(FPMExceptionType.ERROR, e.getType());

		FPMException other = new FPMException(BasicErrorDict.FILECANTREAD, new Object[] { "/tmp/a.txt" });
		assertEquals("File /tmp/a.txt can't be read.", other.getMessage("testmessages", Locale.ROOT));
		// The same English text is expected with and without a bundle name.
		assertEquals("File /tmp/a.txt can't be read.", other.getMessage());
	}

	@Test
	public void wrappedThrowableCarriesUnexpectedErrorAndAMissingBundleIsRefused() {
		FPMException e = new FPMException(new IllegalStateException("boom"));
		assertEquals(BasicErrorDict.UNEXPECTED_ERROR.getMessageKey(), e.getMessageKey());
		try {
			// This call is expected to throw; reaching the AssertionError below means no exception
			// was raised.
			e.getMessage("no.such.bundle", Locale.ROOT);
		} catch (FPMException missing) {
			assertEquals(BasicErrorDict.BUNDLE_NOT_FOUND.getMessageKey(), missing.getMessageKey());
			return;
		}
		throw new AssertionError("a missing bundle must be refused");
	}
}
