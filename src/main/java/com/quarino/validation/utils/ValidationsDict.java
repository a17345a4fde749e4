package com.quarino.validation.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Enumeratore contenente il dizionario delle validazioni supportate per
 * la verifica formale dei parametri. Tutte le validazioni di singole si
 * riferiscono al valore a priori <b>qualsiasi</b> (oggetto/stringa/etc.).
 *
 */
public enum ValidationsDict implements ValidationAdapter {
	/** il parametro atteso non &egrave; nullo (o di lunghezza 0) **/
	ISNOTEMPTY("error.empty.parameter") {
		// Unlike the base validate, a null or empty array fails here instead of passing.
		public final boolean validate(final Object[] _value) {
			if ((_value == null) || (_value.length == 0)) {
				return false;
			}

			return super.validate(_value);
		}

		protected final boolean validateInternal(final Object _value) {
			// Null and blank strings (e.g. "  ") fail. Any other non-string object passes,
			// whatever its content.
			return ((_value != null) && ((!(_value instanceof String)) || (((String)_value).trim().length() != 0)) &&
					((!(_value instanceof String[])) || ((((String[])_value).length != 0) && ((String[])_value)[0].trim().length() != 0)));
		}
	},

	/** il parametro atteso &egrave; vuoto oppure rappresenta un valore >=0 **/
	ISNOTNEGATIVENUMBER("error.not.negative.number.parameter") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			// Every validator below treats an empty value as valid; combine it with ISNOTEMPTY to
			// make the value required.
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (ISSTRING.validateInternal(_value)) {
				try {
					// The value must not be negative: "0" and "0.5" pass, while "-1" and "abc" fail.
					reply = Double.parseDouble((String)_value) >= 0;
				} catch (Exception e) {
					logger.debug("Double format error", e);
				}
			} else if ((ISLONG.validateInternal(_value)) && (_value instanceof Long)) {
				reply = ((Long)_value>=0);
			} else if ((ISDOUBLE.validateInternal(_value)) && (_value instanceof Double)) {
				reply = ((Double)_value>=0);
			} else if ((ISINTEGER.validateInternal(_value)) && (_value instanceof Integer)) {
				reply = ((Integer)_value>=0);
			}
			
			return reply;
		}
	},

	/** il parametro atteso &egrave; vuoto oppure rappresenta un valore <b>non</b> zero **/
	ISNOTZEROVALUE("error.not.zero.value.parameter") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (ISSTRING.validateInternal(_value)) {
				// Plain text comparison: "0.0", "00" and " 0" all count as non-zero.
				reply = !"0".equals(_value);
			} else if ((ISLONG.validateInternal(_value)) && (_value instanceof Long)) {
				reply = !((Long)_value).equals(ZERO_LONG);
			} else if ((ISDOUBLE.validateInternal(_value)) && (_value instanceof Double)) {
				// Double.equals tells -0.0 apart from 0.0, so -0.0 counts as non-zero.
				reply = !((Double)_value).equals(ZERO_DOUBLE);
			} else if ((ISINTEGER.validateInternal(_value)) && (_value instanceof Integer)) {
				reply = !((Integer)_value).equals(ZERO_INTEGER);
			}
			
			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta un long **/
	ISLONG("error.not.long") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Long) {
				reply = true;
			} else if (_value instanceof String) {
				try {
					// No trimming is done and overflow fails: " 12" and "9223372036854775808" are
					// both rejected.
					Long.parseLong(String.valueOf(_value));
					reply = true;
				} catch (Exception e) {
					logger.debug("Long format error", e);
				}
			}

			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta un integer **/
	ISINTEGER("error.not.integer") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Integer) {
				reply = true;
			} else if (_value instanceof String) {
				try {
					// Values beyond the int range fail, e.g. "2147483648".
					Integer.parseInt(String.valueOf(_value));
					reply = true;
				} catch (Exception e) {
					logger.debug("Integer format error", e);
				}
			}

			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta un double **/
	ISDOUBLE("error.not.double") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Double) {
				reply = true;
			} else if (_value instanceof String) {
				try {
					// Double.parseDouble accepts surrounding whitespace and forms such as "NaN",
					// "1e3" and "1d".
					Double.parseDouble(String.valueOf(_value));
					reply = true;
		    	} catch (Exception e) {
		    		logger.debug("Double format error", e);
		    	}
			}

			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta una data (formato italiano) **/
	ISDATE("error.not.date") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;

			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Date) {
				reply = true;
			} else if (_value instanceof String) {
				// A new formatter is made on each call because the enum constants are shared and
				// SimpleDateFormat keeps mutable state. The whole text must be a real date, so
				// "31/02/2020" and "01/01/2020xyz" fail.
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				formatter.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				
				try {
					formatter.parse(String.valueOf(_value), position);
					reply = position.getIndex() == String.valueOf(_value).length();
				} catch (Exception e) {
					logger.debug("Format error", e);
				}
			}
			
			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta una data (formato italiano e timestamp) **/
	ISTIMESTAMP("error.not.timestamp") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;

			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Date) {
				reply = true;
			} else if (_value instanceof String) {
				// A date with no time part, such as "01/01/2020", fails to parse, and so does a
				// nonexistent date or time or one followed by other text.
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				formatter.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				
				try {
					formatter.parse(String.valueOf(_value), position);
					reply = position.getIndex() == String.valueOf(_value).length();
				} catch (Exception e) {
					logger.debug("Format error", e);
				}
			}
			
			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta un boolean **/
	ISBOOLEAN("error.not.boolean") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof Boolean) {
				reply = true;
			} else if (_value instanceof String) {
				reply = "true".equalsIgnoreCase((String)_value) || "false".equalsIgnoreCase((String)_value);
			}

			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta una stringa **/
	ISSTRING("error.not.string") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = false;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else if (_value instanceof String) {
				reply = true;
			}
			
			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta una stringa del formato data Java **/
	ISDATEFORMAT("error.is.date.format") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = true;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else {
				try {
					// The SimpleDateFormat constructor throws IllegalArgumentException on an
					// invalid pattern letter. A non-string value is checked through its
					// String.valueOf form.
					new SimpleDateFormat(String.valueOf(_value)).format(new Date(0));
				} catch (IllegalArgumentException e) {
					reply = false;
				}
			}

			return reply;
		}
	},

	/** il parametro atteso, se non vuoto, rappresenta una stringa del formato numero Java **/
	ISNUMBERFORMAT("error.is.number.format") {
		protected final boolean validateInternal(final Object _value) {
			boolean reply = true;
			
			if (!ISNOTEMPTY.validateInternal(_value)) {
				reply = true;
			} else {
				try {
					// The DecimalFormat constructor throws IllegalArgumentException on a malformed
					// pattern.
					new DecimalFormat(String.valueOf(_value)).format(1.3d);
				} catch (IllegalArgumentException e) {
					reply = false;
				}
			}

			return reply;
		}
	};
	
	private static final Logger logger = Logger.getLogger(ValidationsDict.class);
	public static final Long ZERO_LONG = 0L;
	public static final Double ZERO_DOUBLE = 0.0;
	public static final Integer ZERO_INTEGER = 0;
	private String errorKey = null;
	
	private ValidationsDict(final String _errorKey) {
		this.errorKey = _errorKey;
	}
	
	public String getErrorKey() {
		return this.errorKey;
	}

	/**
	 * Enum constants are single instances, so changing the key applies to every use of that
	 * constant in the JVM.
	 */
	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	/**
	 * Validazione un insieme di valori.
	 * 
	 * @param _value insieme dei valori da validare (ogni singolo valore deve
	 * soddisfare le regole di correttezza, lo stato della validazione &egrave;
	 * dato dalla validazione dei singoli elementi)
	 * 
	 * @return in caso di successo il metodo torna <b>true</b>, altrimenti <b>false</b>
	 */
	public boolean validate(final Object[] _value) {
		// A null array is valid here. The result is true only if every element passes.
		if (_value != null) {
			for (Object valueToValidate : _value) {
				if (!validateInternal(valueToValidate)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Validazione del valore d'ingresso.
	 * 
	 * @param _value i valori da validare
	 * @return in caso di successo il metodo torna <b>true</b>, altrimenti <b>false</b>
	 */
	protected abstract boolean validateInternal(final Object _value);
}
