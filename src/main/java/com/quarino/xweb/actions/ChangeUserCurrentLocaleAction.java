package com.quarino.xweb.actions;

import com.lynxit.utils.XMLConfigurator;
import com.lynxit.xweb.i18n.ChangeCurrentLocaleAction;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.hibernateentities.HibernateUser;
import com.quarino.hbt.utils.HibernateUtils;

import java.io.IOException;
import java.util.Locale;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.w3c.dom.Element;

/**
 * This action extends base locale change action from XWeb (ChangeCurrentLocaleAction)
 * This extension is to allow change also the default locale of the logged user
 * All the other behaviour and parameters are the same of the original class
 */
public class ChangeUserCurrentLocaleAction extends ChangeCurrentLocaleAction {
	
	//------------------------------------------------
	// Constants
	//------------------------------------------------
	public static final String DEFAULT_DATA_SOURCE = "hibernateXWeb";
	public static final String DATASOURCE_NAME = "datasource";

	//------------------------------------------------
	// XML attributes
	//------------------------------------------------
	/**
	 * Name of the datasource
	 */
	private String datasourceName;

	//------------------------------------------------
	// Inialization
	//------------------------------------------------

	public void init(Element e) throws Exception {
		// Get the name of the data source through the attributes defined in
		// the xml configuration.
		// In case of not been set as one of the attributes, it will be taken as
		// the default data source.
		setDatasourceName(XMLConfigurator.getParam(e, DATASOURCE_NAME, DEFAULT_DATA_SOURCE));
		super.init(e);
	}

    //------------------------------------------------
	// Getters and Setters
	//------------------------------------------------
    public String getDatasourceName() {
        return datasourceName;
    }

    private void setDatasourceName(String _datasourceName) {
        this.datasourceName = _datasourceName;
    }

	protected void perform(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		String language = request.getParameter( "language" );
		String country = request.getParameter( "country" );
		String variant = request.getParameter( "variant" );
	  
		try {
			// With no language the user record is left untouched and only the superclass runs.
			if( !StringUtils.isEmpty( language ) ){
			  	// The locale uses language only, language and country, or all three; a variant
			  	// given without a country is ignored.
			  	Locale locale = StringUtils.isEmpty( country ) ?
							  		new Locale( language ) :
							  		StringUtils.isEmpty( variant ) ? new Locale( language, country ) : new Locale( language, country, variant );

			  	// We change the locale saved in the session of the user
				Session session = DataSourcesManager.getLocalInstance().getHibernateSession(getDatasourceName());
				try{
					HibernateUtils.beguinTransaction(session);
					HibernateUser user = (HibernateUser) getRequest().getSession().getAttribute("LOGGED_USER");
					// A missing LOGGED_USER makes this throw NullPointerException, handled as a
					// generic failure below; a user of another type goes to the ClassCastException
					// branch.
					user.setLocale(locale);
					HibernateUtils.customUpdate(session, user, user.getId());
					HibernateUtils.commitTransaction(session);
				} catch (ClassCastException e) {
					HibernateUtils.rollbackTransaction(session);
					throw new ServletException("User hasn't logged");
				} catch (Exception e) {
					// Any failure rolls back and stops before the superclass changes the locale.
					HibernateUtils.rollbackTransaction(session);
					throw new ServletException(e);
				}
			}
			// We now proceed to call the superclass to change the default locale
			super.perform(request, response);
		} catch( NamingException e ) {
		   throw new ServletException( e );
		}
	}
	
}
