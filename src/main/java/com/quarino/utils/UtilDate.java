package com.quarino.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Clase de utilidad con métodos estáticos para manejar fechas.
 *
 */
public final class UtilDate {
	/**
	 * Logger para mensajes.
	 */
	private static final Logger logger = Logger.getLogger(UtilDate.class);
	
	/**
	* Devuelve la fecha actual.
	* @return Fecha actual.
	*/
	public static final Date now () {
		return (Calendar.getInstance().getTime());
	}
	
	/**
	* Devuelve la fecha relativa a la fecha dada.
	* @param _date Fecha.
	* @param _offsetDays Cantidad de días de desplazamiento relativo.
	* @param _offsetMonth Cantidad de meses de desplazamiento relativo.
	* @param _offsetYears Cantidad de años de desplazamiento relativo.
	* @return Fecha relativa a la fecha dada. Devuelve <b>null</b> si hay error.
	*/
	public static final Date calculateRelativeDate (final Date _date, final int _offsetDays, final int _offsetMonth, final int _offsetYears) {
		// Stays null when any step fails, including a null _date, so callers get null instead of
		// an exception.
		Date reply = null;
		
		try {
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(_date);
			// Days are added before months and years, and the order changes month-end results.
			// From 30 Jan 2023 with +1 day and +1 month, this gives 31 Jan and then 28 Feb. Adding
			// months first would give 28 Feb and then 1 Mar.
			dateCalendar.add(java.util.Calendar.DATE, _offsetDays);
			dateCalendar.add(java.util.Calendar.MONTH, _offsetMonth);
			dateCalendar.add(java.util.Calendar.YEAR, _offsetYears);
			reply = dateCalendar.getTime();
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		
		return (reply);
	}
	
	/**
	* Devuelve la fecha relativa a la actual.
	* @param _offsetDays Cantidad de días de desplazamiento relativo.
	* @param _offsetMonth Cantidad de meses de desplazamiento relativo.
	* @param _offsetYears Cantidad de años de desplazamiento relativo.
	* @return Fecha relativa a la fecha dada. Devuelve <b>null</b> si hay error.
	*/
	public static final Date getDateTodayRelativeDate (final int _offsetDays, final int _offsetMonth, final int _offsetYears) {
		Date reply = null;
		
		try {
			// Uses the current time in the default zone; a null from calculateRelativeDate is
			// passed on unchanged.
			reply = calculateRelativeDate(Calendar.getInstance().getTime(), _offsetDays, _offsetMonth, _offsetYears);
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		
		return (reply);
	}
	
	/**
	* Devuelve la fecha formateada relativa a la actual.
	* @param _format Formato de cadena de la fecha.
	* @param _offsetDays Cantidad de días de desplazamiento relativo.
	* @param _offsetMonth Cantidad de meses de desplazamiento relativo.
	* @param _offsetYears Cantidad de años de desplazamiento relativo.
	* @return Fecha formateada relativa a la fecha dada. Cadena vacia si hay error.
	*/
	public static final String getStringTodayRelativeDate (final String _format, final int _offsetDays, final int _offsetMonth, final int _offsetYears) {
		String reply = "";
		
		try {
			// An invalid or null pattern, or a null date from the next step, ends in the catch,
			// and the method then returns the empty string.
			SimpleDateFormat dateFormat = new SimpleDateFormat(_format);
			Date todayDate = getDateTodayRelativeDate(_offsetDays, _offsetMonth, _offsetYears);
			reply = dateFormat.format(todayDate);
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		
		return (reply);
	}
	
	/**
	* Devuelve la cantidad de días entre dos fechas (dateA - dateB).
	* @param _dateA Fecha A.
	* @param _dateB Fecha B.
	* @return Cantidad de días entre dos fechas.
	*/
	public static final int getDaysBetweenDates (final Calendar _dateA, final Calendar _dateB) {
		int reply = 0;
		
		// The result is A minus B in whole 24-hour periods, truncated toward zero. 36 hours gives
		// 1, minus 36 hours gives -1, and a 23-hour span across a daylight-saving change gives 0.
		long miliseconds = _dateA.getTimeInMillis() - _dateB.getTimeInMillis();
		reply = (int)(miliseconds / (1000L * 60L * 60L * 24L));
			
		return (reply);
	}
	
	/**
	* Devuelve la cantidad de meses entre dos fechas (dateB - dateA).
	* @param _dateA Fecha A.
	* @param _dateB Fecha B.
	* @return Cantidad de meses entre dos fechas.
	*/
	public static final int getMonthsBetweenDates (final Calendar _dateA, final Calendar _dateB) {
		int reply = 0;
		
		// Only the year and month fields count, and the day is ignored: 31 Jan to 1 Feb gives 1,
		// and 1 Jan to 31 Jan gives 0. The sign is B minus A, the reverse of getDaysBetweenDates.
		reply = (_dateB.get(Calendar.YEAR) - _dateA.get(Calendar.YEAR)) * 12;
		reply = reply + (_dateB.get(Calendar.MONTH) - _dateA.get(Calendar.MONTH));
			
		return (reply);
	}
	
	/**
	* Convierte la cadena de fecha especificando el formato. El formato sigue las reglas de <b>SimpleDateFormat</b>.
	* @param _date Fecha a convertir.
	* @param _formats Formatos de convesión.
	* @return Fecha en formato de objeto. <b>null</b> si ningún formato consigue convertir la fecha.
	* @throws java.text.ParseException
	*/
	public static final Date parseMultipleDateFormats (final String _date, final String[] _formats) throws java.text.ParseException {
		Date reply = null;
		
		// The first format that parses wins, so list the most specific first.
		// SimpleDateFormat.parse(String) accepts a matching prefix, so "2024-05-06 10:00" with
		// "yyyy-MM-dd" listed first parses and drops the time. An empty array returns null. A null
		// _date makes parse throw, and that is not caught here.
		for (int ic1 = 0; ic1 < _formats.length && reply == null; ic1++) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(_formats[ic1]);
				reply = format.parse(_date);
			}
			catch (java.text.ParseException e) {
				logger.debug(e.getMessage(), e);
			}
		}
			
		return (reply);
	}
	
	/**
	 * Retorna un objeto <b>Date</b> que representa medianoche (00:00.000) de la fecha dada.
	 * @param date La fecha dada.
	 * @return Objeto Date que representa el primer milisegundo del día.
	 */
	public static final Date getMidnightDateObject(final Date date) {
		//configuramos la instancia a la fecha dada
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		
		// request first millisecond
		gc.set(Calendar.HOUR, 0);
		// HOUR_OF_DAY is set after HOUR, so Calendar resolves the hour from it. HOUR alone would
		// keep AM_PM, and a PM time would land on 12:00.
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		
		return gc.getTime();
	}
	
	/**
     * Compara únicamente la parte de la fecha de un objeto Date.
     *
     * @param date1 Date El primer objeto Date a comparar.
     * @param date2 Date El segundo objeto Date a comparar.
     * @return int >0 si date1 > date2, 0 si date1 == date2, y <0 si date1 < date2
     */
	public static final int compareDates(final Date date1, final Date date2) {

        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        return compareDates(cal1, cal2);
    }
	
	/**
     * Compara únicamente la parte de la fecha de un objeto Calendar.
     *
     * @param calendar1 Calendar El primer objeto Calendar a comparar.
     * @param calendar2 Calendar El segundo objeto Calendar a comparar.
     * @return int >0 si calendar1 > calendar2, 0 si calendar1 == calendar2, y <0 si calendar1 < calendar2
     */
	public static final int compareDates(final Calendar calendar1, final Calendar calendar2) {

        // Days are whole 86,400,000 ms periods of local time, so the day boundary is midnight in
        // the calendars' own zone.
        final long aValue = (calendar1.getTimeInMillis() + calendar1.get(Calendar.ZONE_OFFSET) + calendar1.get(Calendar.DST_OFFSET)) / (1000L * 60L * 60L * 24L);
        final long bValue = (calendar2.getTimeInMillis() + calendar2.get(Calendar.ZONE_OFFSET) + calendar2.get(Calendar.DST_OFFSET)) / (1000L * 60L * 60L * 24L);
        
        // Returns the day difference itself, not only its sign: ten days apart gives 10 or -10.
        final int diff = (int)(aValue - bValue);
        
        return diff;
    }
	
	/**
	 * Retorna un objeto Date con el día actual y la hora y minuto pasado como argumento.
	 *
	 * @param hour Hora a asignar.
	 * @param minute Minuto a asignar.
	 * @return Objeto Date con la fecha actual, hora y minuto asignados.
	 */
	private static final Date getHourMinuteDate(final int hour, final int minute) {
		final Calendar cal = Calendar.getInstance();
		
		// Seconds and milliseconds keep the values of the current time.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		
		return cal.getTime();
	}
	
	/**
	 * Retorna un objeto Date con el día actual y la hora y minuto pasado como argumento. La hora se pasa en formato <b>HH:mm</b>.
	 *
	 * @param time Hora a asignar.
	 * @return Objeto Date con la fecha actual, hora y minuto asignados.
	 */
	private static final Date getHourMinuteDate(final String time) throws java.text.ParseException {
		// Accepts only two-digit hours 00 to 23 and minutes 00 to 59; "9:30" and "24:00" do not
		// match.
		final String regexp = "([0-1][0-9]|2[0-3]):([0-5][0-9])";
			
		if (Pattern.matches(regexp, time)) {
			final StringTokenizer tokens = new StringTokenizer(time, ":");
			final Calendar cal = Calendar.getInstance();
			
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens.nextToken()));
			cal.set(Calendar.MINUTE, Integer.parseInt(tokens.nextToken()));
			
			return cal.getTime();
		}
		else {
			// A non-matching string raises the unchecked PatternSyntaxException, not the declared
			// ParseException.
			throw new PatternSyntaxException("HH:mm", time, 0);
		}
	}
}
