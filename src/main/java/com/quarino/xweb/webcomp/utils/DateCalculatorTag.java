/*
 * JSP tag that shifts a date by a signed amount of one calendar unit and stores the result as a
 * page-scope attribute named by var. The container sets base, field, value and var before doEndTag
 * runs. Base defaults to the current time, and field is matched case-insensitively against the
 * unit names in the map built by the constructor.
 */
package com.quarino.xweb.webcomp.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class DateCalculatorTag extends TagSupport {

	private static final long serialVersionUID = 2782567586600010967L;

	private static final String YEAR="year";

	private static final String MONTH="month";

	private static final String DAY="day";

	private static final String HOUR="hour";

	private static final String MINUTE="minute";

	private static final String SECOND="second";


	/**
	 * Maps lower-case unit names to Calendar field constants; it is filled once per instance and
	 * only read afterwards.
	 */
	private Map<String,Integer> fields = null;

	private Date base = null;

	private String field = null;

	private int value = 0;

	private String var = null;


	public DateCalculatorTag() {
		super();
		this.fields = new HashMap<String,Integer>();
		this.fields.put(YEAR, Calendar.YEAR);
		this.fields.put(MONTH, Calendar.MONTH);
		this.fields.put(DAY, Calendar.DAY_OF_YEAR);
		this.fields.put(HOUR, Calendar.HOUR);
		this.fields.put(MINUTE, Calendar.MINUTE);
		this.fields.put(SECOND, Calendar.SECOND);
	}

	public Date getBase() {
		Date reply = null;
		if (base != null)
			reply = new Date(base.getTime());
		return reply;
	}


	/**
	 * Copies are taken on the way in and on the way out, so no caller can alter the stored instant
	 * through a shared Date.
	 */
	public void setBase(Date base) {
		if (base != null)
			this.base = new Date(base.getTime());
		else 
			this.base = null;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	@Override
	public int doEndTag() throws JspException {
		Calendar calendar = null;
		try {			
			calendar = Calendar.getInstance();
			calendar.setTime(base != null ? getBase() : new Date());
			// An unknown or null field name makes the lookup or the unboxing throw, which the
			// catch below reports; for example, field "Hour" with value -3 gives three hours
			// before the start.
			calendar.add(fields.get(getField().toLowerCase()), getValue());
			pageContext.setAttribute(getVar(), calendar.getTime());
			return EVAL_PAGE;
		} catch (Exception e) {
			throw new JspTagException("DateCalculatorTag: " + e.getMessage());
		}
	}

}
