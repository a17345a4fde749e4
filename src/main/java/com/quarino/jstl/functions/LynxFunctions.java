package com.quarino.jstl.functions;

import com.lynxit.xweb.initialization.initializers.CommonProperties;
import com.quarino.jstl.functions.beans.CountryBean;
import com.quarino.jstl.functions.beans.LanguageBean;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Manager de funciones personalizadas para JSTL.
 */

public final class LynxFunctions {

    /**
     * Devuelve la codificacion del sistema.
     *
     * @return
     *     Codificacion para caracteres.
     */
    public static final String getEncoding() {

        // Delegates to the shared CommonProperties instance on every call, so the value returned
        // here is never cached by this class.
        return CommonProperties.getInstance().getEncoding();
    }

    /**
     * Devuelve el caracter en una posicion concreta de una cadena.
     *
     * @param _string
     *     Cadena.
     * @param _position
     *     Posicion del carecter.
     */
    public static final Character stringCharAt(final String _string, final Integer _position) {

        // Throws NullPointerException when either argument is null, and
        // StringIndexOutOfBoundsException when the position is negative or not below the string
        // length.
        return _string.charAt(_position);
    }

    /**
     * Devuelve el stacktrace de una excepcion.
     *
     * @param _exception
     *     Excepcion de la cual obtener el stacktrace.
     * @return
     *     Stacktrace de la excepcion.
     */
    public static String getStackTrace(final Throwable _exception) {
        // Inicializaciones.
        String reply = "";

        // A null exception yields an empty string, never null.
        if (_exception != null) {
            // Definicion de streams.
            StringWriter stringWritter = new StringWriter();
            // The trace goes to an in-memory buffer. The flushes below make sure the whole trace
            // is in the buffer before it is read, and the text is captured before either writer is
            // closed.
            PrintWriter printWritter = new PrintWriter(stringWritter, true);
            // Obtencion del stack trace.
            _exception.printStackTrace(printWritter);
            printWritter.flush();
            stringWritter.flush();
            // Almacenado del stack trace.
            reply = stringWritter.toString();
            // Cerrado de streams.
            try {
                stringWritter.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                printWritter.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    /**
     * Devuelve listado de zonas horarias.
     *
     * @return
     *     Lista de zonas horarias.
     */
    public static final String[] getTimezoneList() {
        // Inicializaciones.
        String[] reply = null;
        // Obtiene el listado de zonas horarias y lo ordena alfabeticamente.
        reply = TimeZone.getAvailableIDs();
        // Sorted in natural String order, which is case-sensitive, so uppercase IDs come before
        // lowercase ones.
        Arrays.sort(reply);

        return reply;
    }

    /**
     * Obtiene el listado de paises en la lengua requerida.
     *
     * @param _outputLanguageISO
     *     Codigo del idioma en el que obtener el listado.
     * @return
     *     Listado de codigos de paises para la lengua requerida.
     */
    public static final CountryBean[] getLocalizedCountriesList(String _outputLanguageISO) {
        // Inicializaciones.
        CountryBean[] reply = null;
        String[] countryCodes = null;
        // Obtiene los codigos ISO de paises.
        countryCodes = Locale.getISOCountries();
        // Almacena los codigos ISO y los nombres de los paises obtenidos.
        reply = new CountryBean[countryCodes.length];
        // Each two-letter ISO country code is paired with its display name, with the first letter
        // uppercased. The later Arrays.sort uses CountryBean's natural ordering, so CountryBean
        // must implement Comparable. A null language gives empty names.
        for (int ic1 = 0; ic1 < countryCodes.length; ic1++) {
            reply[ic1] = new CountryBean(countryCodes[ic1], StringUtils.capitalize(LynxFunctions.getLocalizedCountryName(countryCodes[ic1], _outputLanguageISO)));
        }
        // Ordena alfabeticamente el listado de paises obtenido.
        Arrays.sort(reply);

        return reply;
    }

    /**
     * Obtiene el nombre del pais especificado en la lengua requerida.
     *
     * @param _countryISO
     *     Codigo del pais que traducir.
     * @return Nombre del pais requerido en la lengua pasada como parametro.
     */
    public static final String getLocalizedCountryName(String _countryISO, String _outputLanguageISO) {
        // Inicializaciones.
        String reply = "";
        Locale locale = null;

        // Either argument being null gives an empty string. When no localized name exists, Locale
        // falls back to the English name and then to the code itself.
        if (_countryISO != null && _outputLanguageISO != null) {
            // Crea el locale dada la configuracion actual.
            locale = new Locale("", _countryISO);
            // Obtiene el nombre del pais en el idioma especificado.
            reply = locale.getDisplayCountry(new Locale(_outputLanguageISO));
        }

        return reply;
    }

    /**
     * Localiza un listado de codigos de paises.
     *
     * @param _locale
     *     Localizacion.
     * @param _countries
     *     Listado de codigos de paises.
     * @return
     *     Nombre de los paises separados por comas.
     */
    public static final String localizeCountryCodes(final String _locale, final String[] _countries) {
        // Inicializaciones.
        StringBuilder reply = new StringBuilder();
        String localizedCountry = null;

        if (_countries != null) {
            // Codes are trimmed, so {"ES", " FR"} with "en" gives "Spain, France". A null element
            // throws NullPointerException. The separator is only added once something has been
            // written, so the result has no leading or trailing comma.
            for (String countryCode : _countries) {
                // Obtiene el nombre del pais localizado.
                localizedCountry = LynxFunctions.getLocalizedCountryName(countryCode.trim(), _locale);
                // Apunta al respuesta. Si estamos añadiendo mas de un pais, añade ", " al principio.
                if (reply.length() > 0) {
                    reply.append(", ");
                }
                reply.append(localizedCountry);
            }
        }

        return reply.toString();
    }

    /**
     * Obtiene el listado de idiomas en la lengua requerida.
     *
     * @param _outputLanguageISO
     *     Codigo del idioma en el que obtener el listado.
     * @return
     *     Listado de codigos de idiomas para la lengua requerida.
     */
    public static final LanguageBean[] getLocalizedLanguageList(String _outputLanguageISO) {
        // Inicializaciones.
        LanguageBean[] reply = null;
        String[] languageCodes = null;
        // Obtiene los codigos ISO de idiomas.
        languageCodes = Locale.getISOLanguages();
        // Almacena los codigos ISO y los nombres de los idiomas obtenidos.
        reply = new LanguageBean[languageCodes.length];
        for (int ic1 = 0; ic1 < languageCodes.length; ic1++) {
            // Same scheme as the country list, using ISO language codes. LanguageBean must
            // implement Comparable for the sort that follows.
            reply[ic1] = new LanguageBean(languageCodes[ic1], StringUtils.capitalize(LynxFunctions.getLocalizedLanguageName(languageCodes[ic1], _outputLanguageISO)));
        }
        // Ordena alfabeticamente el listado de idiomas obtenido.
        Arrays.sort(reply);

        return reply;
    }

    /**
     * Obtiene el nombre de la lengua especificado en la lengua requerida.
     *
     * @param _languageISO
     *     Codigo del idioma del que traducir.
     * @return
     *     Nombre del idioma requerida en la lengua pasada como parametro.
     */
    public static final String getLocalizedLanguageName(String _languageISO, String _outputLanguageISO) {
        // Inicializaciones.
        String reply = "";
        Locale locale = null;

        // The locale is built with an empty country, so only the language part is named.
        if (_languageISO != null && _outputLanguageISO != null) {
            // Crea el locale dada la configuracion actual.
            locale = new Locale(_languageISO, "");
            // Obtiene el nombre del idioma en el idioma especificado.
            reply = locale.getDisplayLanguage(new Locale(_outputLanguageISO));
        }

        return reply;
    }

    /**
     * Obtiene los valores de una enumeracion.
     *
     * @param _className
     *     Nombre completo de la clase de la cual obtener los valores.
     * @return
     *     Listado de valores.
     */
    public static final Object[] getEnumValues(final String _className) {

        // Inicializaciones.
        Object[] reply = null;

        try {
            // Yields null both when the class cannot be loaded and when it is not an enum type.
            reply = Class.forName(_className).getEnumConstants();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return reply;
    }

    /**
     * Obtiene el valor de una enumeracion de la clase dada segun el codigo.
     *
     * @param _className
     *     Nombre completo de la clase a la que pertenece la enumeracion.
     * @param _code
     *     Codigo que identifica a la instancia.
     * @return
     *     Instancia de enumeracion que se corresponde con el codigo pasado.
     */
    @SuppressWarnings("unchecked")
    public static final Object getEnumValue(final String _className, final String _code) {

        // Inicializaciones.
        Object reply = null;

        try {
            // An unknown class gives null. A class that is not an enum, or a code that does not
            // exactly match a constant name (case included), throws IllegalArgumentException.
            reply = Enum.valueOf((Class) Class.forName(_className), _code);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return reply;
    }

    /**
     * Devuelve la ultima posicion en la cual aparece una subcadena en una cadena.
     *
     * @param _string
     *     Cadena en la cual buscar la subcadena.
     * @param _stringToFind
     *     Subcadena a buscar en la cadena.
     * @return
     *     Posicion donde se encuentra la subcadena dentro de la cadena.
     */
    public static final Integer lastIndexOf(final String _string, final String _stringToFind) {

        // Returns -1 when the substring is absent. An empty search string returns the length of
        // the string.
        return _string.lastIndexOf(_stringToFind);
    }

    /**
     * Escapa una cadena segun las reglas de cadenas JavaScript.
     *
     * @param _string
     *     Cadena a escapar.
     * @return
     *     Cadena escapada para JavaScript.
     */
    public static final String escapeJS(final String _string) {

        // A null input returns null.
        return StringEscapeUtils.escapeJavaScript(_string);
    }

    /**
     * Formatea un script con números de línea en cada línea.
     *
     * @param _script
     *     Script a formatear.
     * @return
     *     Script formateado.
     * @throws Exception
     */
    public static final String formatScript(final String _script) throws Exception {

        String reply = null;
        StringBuffer stringBuffer = null;
        List<String> scriptLines = null;
        BufferedReader reader = null;
        String line = null;
        int digids = 1;

        try {

            reply = _script;

            // A null or empty script is returned unchanged.
            if (reply != null && reply.length() > 0) {

                scriptLines = new ArrayList<String>();
                // readLine accepts \n, \r or \r\n and drops the terminator, so the output always
                // uses \n and ends with one.
                reader = new BufferedReader(new StringReader(_script));

                while ((line = reader.readLine()) != null) {
                    scriptLines.add(line);
                }

                reader = null;

                // The padding width is the number of digits in the line count. For example, 120
                // lines gives width 3, so line 7 is printed as "007|\t".
                digids = String.valueOf(scriptLines.size()).length();
                stringBuffer = new StringBuffer();

                for (int ic1 = 0; ic1 < scriptLines.size(); ic1++) {
                    stringBuffer.append(StringUtils.leftPad(String.valueOf(ic1 + 1), digids, '0'));
                    stringBuffer.append("|\t");
                    stringBuffer.append(scriptLines.get(ic1));
                    stringBuffer.append('\n');
                }

                reply = stringBuffer.toString();
            }

            return reply;

        } catch (Exception e) {
            // Only rethrows, so the same exceptions escape as without the try.
            throw e;
        }
    }
}
