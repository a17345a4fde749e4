/*
 * String helpers for truncating to a maximum length, quoting text as an escaped literal, blank
 * checks and localized message formatting. checkNotExist and getSecureSizeValue rely on isEmpty,
 * so text that is only whitespace counts as missing. formatLocalizedMessage resolves a
 * ResourceBundle through three fallbacks, translates String arguments and the key through that
 * bundle, then passes them to formatMessage, which applies MessageFormat.
 */
package com.quarino.utils;

import com.lynxit.xweb.i18n.I18nSystem;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * <p>
 *   Manage Strings functionalities
 * </p>
 *
 */
public final class StringUtils {
  /**
   * Return the String of length max _maxLength
   * 
   * @param _value
   * @param _maxlength
   * @return
   */
  public static final String fitString(String _value, int _maxlength) {
    // _maxlength must not be negative, because a negative value makes substring throw. For
    // example, ("abcdef", 3) gives "abc".
    String reply = _value;

    if (reply != null && reply.length() > _maxlength)
      reply = reply.substring(0, _maxlength);

    return reply;
  }

  /**
   * Converts a string into a quoted literal, escaping backslashes, quotes
   * and line breaks
   *
   * @param _value Conversion source string
   * @return Converted destination string
   */
  public static final String stringToLiteral(String _value) throws Exception {
    Pattern patternBackSlash = Pattern.compile("\\\\");
    Pattern patternDoubleQuote = Pattern.compile("\"");
    String reply = null;

    if (_value != null) {
      // Escapamos las barras y las comillas que aparecen
      reply = String.valueOf(_value);
      // Backslashes are doubled before quotes are escaped, so the backslashes that escape the
      // quotes are not doubled in turn.
      reply = patternBackSlash.matcher(reply).replaceAll("\\\\\\\\");
      reply = patternDoubleQuote.matcher(reply).replaceAll("\\\\\"");

      StringBuilder stringBuilder = new StringBuilder(256);
      StringReader reader = new StringReader(reply);
      BufferedReader bufferedReader = new BufferedReader(reader);
      String readLine = null;
      boolean start = true;

      stringBuilder.append('\"');

      // readLine splits on \n, \r or \r\n, so all three become the two-character sequence \n. A
      // trailing line break adds no extra line. For example, a"b followed by a newline and c gives
      // "a\"b\nc".
      readLine = bufferedReader.readLine();

      while (readLine != null) {
        if (!start) {
          stringBuilder.append('\\');
          stringBuilder.append('n');
        } else {
          start = false;
        }

        stringBuilder.append(readLine);
        readLine = bufferedReader.readLine();
      }

      bufferedReader.close();

      // An empty input reads no lines, so the result is just two quote characters.
      stringBuilder.append('\"');

      reply = stringBuilder.toString();
    } else {
      // Null gives the unquoted word null, not a quoted string.
      reply = "null";
    }

    return reply;
  }

  /**
   * Devuelve _default si _value es NULL o vacio
   *
   * @param _value
   * @param _default
   * @return
   */
  public static final String checkNotExist(String _value, String _default) {
    // Both null and "  " return _default.
    return StringUtils.isEmpty(_value) ? _default : _value;
  }

  public static final String getSecureSizeValue(String _value, int _maxSize, String _default) {
    String reply = StringUtils.checkNotExist(_value, _default);

    // The default is truncated too. For example, ("", 3, "abcdef") gives "abc".
    if (reply != null && reply.length() > _maxSize) {
      reply = reply.substring(0, _maxSize);
    }

    return reply;
  }

  /**
   * Formatea y traduce un mensaje
   *
   * @param _bundle
   * @param _locale
   * @param _messageKey
   * @param _defaultMessage
   * @param _arguments
   * @return
   */
  public static final String formatLocalizedMessage(Object _bundle, Locale _locale, String _messageKey, String _defaultMessage, Object[] _arguments) throws FPMException {
    String reply = null;

    try {
      ResourceBundle bundle = null;

      if (_bundle instanceof ResourceBundle) {
        bundle = (ResourceBundle)_bundle;
      }

      if (bundle == null) {
        try {
          // Any failure is swallowed so that the next fallback can run. A non-String _bundle is
          // looked up by its String.valueOf text.
          bundle = ResourceBundle.getBundle(String.valueOf(_bundle), _locale);
        } catch (Throwable t) {
        }
      }

      if (bundle == null) {
        try {
          bundle = I18nSystem.getInstance().getBundle(String.valueOf(_bundle), _locale);
        } catch (Throwable t) {
        }
      }

      if (bundle == null) {
        // Reached only when the object is not a bundle and both lookups by name failed.
        throw new FPMException(BasicErrorDict.BUNDLE_NOT_FOUND, new Object[] { _bundle });
      }

      Object[] args = null;

      if (_arguments != null) {
        args = new Object[_arguments.length];

        for (int ic1 = 0; ic1 < _arguments.length; ic1++) {
          // String arguments are treated as bundle keys, and a missing key keeps the original
          // text. Other argument types are passed through unchanged.
          if (bundle != null && _arguments[ic1] instanceof String) {
            try {
              args[ic1] = bundle.getString(String.valueOf(_arguments[ic1]));
            } catch (MissingResourceException e) {
              args[ic1] = _arguments[ic1];
            }
          } else {
            args[ic1] = _arguments[ic1];
          }
        }
      }

      String translatedKey = null;

      try {
        if (bundle != null && _messageKey != null) {
          translatedKey = bundle.getString(_messageKey);

          // A translation equal to its key is handled like a missing one. A null _defaultMessage
          // then becomes the text "null".
          if (_messageKey.equals(translatedKey)) {
            translatedKey = String.valueOf(_defaultMessage);
          }
        } else {
          translatedKey = String.valueOf(_defaultMessage);
        }
      } catch (MissingResourceException e) {
        translatedKey = String.valueOf(_defaultMessage);
      }

      reply = formatMessage(translatedKey, args);
    } catch (FPMException e) {
      // Rethrown as is, so BUNDLE_NOT_FOUND is not wrapped again below.
      throw e;
    } catch (Exception e) {
      // Wraps other failures, such as IllegalArgumentException from an invalid MessageFormat
      // pattern.
      throw new FPMException(e);
    }

    return reply;
  }

  /**
   * Formatea un mensaje con MessageFormat
   */
  public static final String formatMessage(String _messageKey, Object... _arguments) {
    String reply = null;
    // Single quotes in the pattern quote text, and an invalid pattern throws
    // IllegalArgumentException.
    MessageFormat form = new MessageFormat(_messageKey);

    // A null array is replaced by an empty one, and placeholders with no matching argument stay as
    // written. For example, "x {0}" with argument "y" gives "x y".
    reply = form.format(_arguments != null ? _arguments : new Object[0]);

    return reply;
  }

  /**
   * Indica si la cadena es nula o solo contiene espacios
   */
  public static final boolean isEmpty(String _parameter) {
    // trim removes every leading and trailing character up to and including the space character.
    return _parameter == null || _parameter.trim().length() <= 0;
  }
}
