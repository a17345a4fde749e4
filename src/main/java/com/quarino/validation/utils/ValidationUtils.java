package com.quarino.validation.utils;

import com.lynxit.webcomp.commands.form.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gestore di validazioni.
 */
public final class ValidationUtils {
	/**
	 * Ritorna la normalizzazione del valore (delle singole componenti con analogo
	 * nome in caso di campo multivalore); nel caso di parametro <b>null</b> l'insieme
	 * dei risultati contiene un valore <b>null</b>. Anche in caso di valore singolo
	 * la chiave di ogni valore sar&agrave; la stessa.
	 * 
	 * @param _param il valore da validare
	 * @return normalizzazione del valore
	 */
	private static final Object[] prepareValuesForValidation(final Object _param) {
		// Defaults to a one-element array, so a null or scalar parameter is still checked exactly
		// once.
		Object[] reply = new Object[]{_param};
		
		// Only arrays of references are accepted: a primitive array such as int[] makes the cast
		// throw ClassCastException.
		if ((_param != null) && (_param.getClass().isArray())) {
			// An empty array becomes {null}, so ISNOTEMPTY rejects it and the other validators
			// treat it as an empty value.
			if (((Object[])_param).length == 0) {
				reply = new Object[]{null};
			} else {
				reply = (Object[])_param;
			}
		}
		
		return reply;
	}

	public static final boolean validateField(final String _fieldName, final Map<String, Object> _params, List<ValidationException> _errors, final ValidationAdapter... _validations) {
		// A key missing from the map gives null, which is validated as a single null value.
		return validateField(_fieldName, _params.get(_fieldName), _errors, _validations);
	}

	public static final boolean validateField(final String _fieldName, final Object _param, List<ValidationException> _errors, final ValidationAdapter... _validations) {
		boolean reply = true;
		
		// With a null list the errors are collected locally and dropped, so the only result left
		// is the return value.
		if (_errors == null) {
			_errors = new ArrayList<ValidationException>(10);
		}

		if ((_validations != null) && (_validations.length > 0)) {
			Object[] value = prepareValuesForValidation(_param);
			
			// Stops at the first failing validation, so each field adds at most one error.
			for (int ic1=0; (reply && (ic1 < _validations.length)); ic1++) {
				if (!_validations[ic1].validate(value)) {
					// Only the first component goes into the message; a null value is rendered as
					// "null".
					_errors.add(new ValidationException(_validations[ic1].getErrorKey(), _fieldName, String.valueOf(value[0])));

					reply = false;
				}
			}
		}
		
		return reply;
	}
}
