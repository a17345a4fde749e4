/*
 * Checks ValidationUtils.validateField against a parameter map whose values are strings or arrays,
 * using rules from ValidationsDict. Each call returns whether the field passed and, on failure,
 * appends one ValidationException to the shared errors list. The list order therefore follows the
 * order of the failing calls.
 */
package com.quarino.validation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lynxit.webcomp.commands.form.ValidationException;

public class ValidationUtilsTest {

	@Test
	public void theFirstFailingRuleOfAFieldAddsItsError() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("amount", "0");
		params.put("age", new String[] { "-1" });
		params.put("when", "x");
		List<ValidationException> errors = new ArrayList<ValidationException>();

		// "0" is not empty, is a long and is not negative, so every rule passes and no error is
		// added.
		assertTrue(ValidationUtils.validateField("amount", params, errors, ValidationsDict.ISNOTEMPTY, ValidationsDict.ISLONG, ValidationsDict.ISNOTNEGATIVENUMBER));
		// note is absent from params, and ISSTRING accepts it without adding an error.
		assertTrue(ValidationUtils.validateField("note", params, errors, ValidationsDict.ISSTRING));
		// -1 passes ISLONG and fails ISNOTNEGATIVENUMBER. ISNOTZEROVALUE adds no second error, as
		// the final count of three shows.
		assertFalse(ValidationUtils.validateField("age", params, errors, ValidationsDict.ISLONG, ValidationsDict.ISNOTNEGATIVENUMBER, ValidationsDict.ISNOTZEROVALUE));
		// x fails ISDATE first, so its error is error.not.date rather than the ISLONG error.
		assertFalse(ValidationUtils.validateField("when", params, errors, ValidationsDict.ISDATE, ValidationsDict.ISLONG));
		// The absent note fails ISNOTEMPTY, adding the third error.
		assertFalse(ValidationUtils.validateField("note", params, errors, ValidationsDict.ISNOTEMPTY));

		assertEquals(3, errors.size());
		ValidationException age = errors.get(0);
		assertEquals("error.not.negative.number.parameter", age.getMessage());
		assertEquals("age", age.getComponentId());
		// For an array value, the reported invalid value is the failing element -1.
		assertEquals("-1", age.getInvalidValue());
		assertEquals("error.not.date", errors.get(1).getMessage());
		assertEquals("error.empty.parameter", errors.get(2).getMessage());
	}

	@Test
	public void aBooleanIsTrueOrFalseInAnyCase() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each element is checked: TRUE in upper case, false and a Boolean object all pass.
		params.put("flags", new Object[] { "TRUE", "false", Boolean.TRUE });
		params.put("answer", "maybe");
		List<ValidationException> errors = new ArrayList<ValidationException>();

		assertTrue(ValidationUtils.validateField("flags", params, errors, ValidationsDict.ISBOOLEAN));
		assertFalse(ValidationUtils.validateField("answer", params, errors, ValidationsDict.ISBOOLEAN));
		assertEquals(1, errors.size());
		assertEquals("error.not.boolean", errors.get(0).getMessage());
	}

	@Test
	public void aDateOrTimestampIsAWholeRealOne() {
		Map<String, Object> params = new HashMap<String, Object>();
		// 29/02/2024 is a leap day and 1/3/2024 uses single-digit day and month; both must pass.
		params.put("dates", new Object[] { "29/02/2024", "1/3/2024" });
		// 31 February does not exist, so the date must be refused rather than rolled into March.
		params.put("day", "31/02/2020");
		// Trailing text after an otherwise valid date fails.
		params.put("tail", "01/01/2020xyz");
		params.put("stamp", "31/12/2020 23:59:59");
		// Hour 24 is out of range for a timestamp.
		params.put("hour", "01/01/2020 24:30:00");
		List<ValidationException> errors = new ArrayList<ValidationException>();

		assertTrue(ValidationUtils.validateField("dates", params, errors, ValidationsDict.ISDATE));
		assertFalse(ValidationUtils.validateField("day", params, errors, ValidationsDict.ISDATE));
		assertFalse(ValidationUtils.validateField("tail", params, errors, ValidationsDict.ISDATE));
		assertTrue(ValidationUtils.validateField("stamp", params, errors, ValidationsDict.ISTIMESTAMP));
		assertFalse(ValidationUtils.validateField("hour", params, errors, ValidationsDict.ISTIMESTAMP));
		// day, tail and hour each add one error, making three.
		assertEquals(3, errors.size());
	}
}
