package com.quarino.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.utils.XMLConfigurator;
import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.commands.form.AbstractInputStateBean;
import com.lynxit.webcomp.commands.form.FormStateBean;
import com.lynxit.webcomp.exceptions.ComponentStateBeanNotFoundException;
import com.lynxit.xweb.actions.HibernateAction;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.exception.dict.BasicWarningDict;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.ConfigManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.w3c.dom.Element;

/**
 * Base action running its work inside a Hibernate transaction. Along with
 * the inherited functionality from its superclass, HibernateAction,
 * it opens the session of the configured datasource, commits or rolls back
 * the transaction and redirects to the success or error url.
 */
public abstract class BasicAction extends HibernateAction implements TransactionalAction{
	
	//-------------------------------------
    //	Constants
    //-------------------------------------
	public static final String DEFAULT_CLEAR_FORM = "false";
	public static final String CLEAR_FORM = "clearform";
	
	//-------------------------------------
    //	Inner variables
    //-------------------------------------
	private boolean clearForm = false;
	
	//-------------------------------------
    //	Initializers
    //-------------------------------------

	/* (non-Javadoc)
	 * @see com.lynxit.xweb.actions.Executable#init(org.w3c.dom.Element)
	 */
	public void init(Element e) throws Exception {
		super.init(e);
		// A missing clearform param falls back to "false", and any value other than "true" (in any
		// case) also gives false.
		setClearForm(Boolean.parseBoolean(XMLConfigurator.getParam(e, CLEAR_FORM, DEFAULT_CLEAR_FORM)));
	}

	//-------------------------------------
    //	Implementator
    //-------------------------------------
	
    /**
     * @return Url where to redirect in case of error (stored as a request attribute)
     */
    protected UrlHelper getErrorUrl(){
        // These urls live in request attributes, so the action's work can replace them during the
        // request; the cast fails if another type is stored under the name.
        return (UrlHelper) getRequest().getAttribute("errorUrl");
    }

    /**
     * @return Url where to redirect in case of success of the action
     */
    protected UrlHelper getRedirectUrl(){
        return (UrlHelper) getRequest().getAttribute("url");
    }
    
    /**
     * @param urlHelper Url where to redirect in case of success
     */
    protected void setRedirectUrl(UrlHelper urlHelper){
        getRequest().setAttribute("url", urlHelper);
    }
    
    public boolean isClearForm() {
		return clearForm;
	}

	public void setClearForm(boolean clearForm) {
		this.clearForm = clearForm;
	}
	
    /**
     * This function gets parameters that ends with the "Forward" string from the request,
     * to allow forms and system variables to maintain the state during a save process.
     * 
     * @param _request Actual http request
     */
    protected void propagateRequestParams(HttpServletRequest _request){
    	// Only parameters whose name ends in "Forward" are passed on, each with its first value
    	// only.
    	for(Object name : _request.getParameterMap().keySet()){
			if(((String)name).endsWith("Forward")) {
			    appendParamToUrl((String)name, _request.getParameter((String)name) );
			}
		}
    }
    
	//-------------------------------------
    //	HibernateAction methods
    //-------------------------------------
    /**
     * If the execution of this action ends successfully, the redirect URL will
     * be the one defined in the redirectPage attribute of this action OR, if that attribute
     * is null, the referrer cleaned from error. If the execution of the action ends with
     * an error, the redirection page will be the one defined in the errorPage attribute
     * OR, if that attribute is null, the referrer cleaned from error.
     * 
     * @see com.lynxit.xweb.actions.HibernateAction#perform(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void perform(HttpServletRequest _request, HttpServletResponse _response) throws java.io.IOException,
                                                                                                javax.servlet.ServletException{
    	Session session = null;
    	UrlHelper urlHelper = null;
    	try {
    		logger_.info("Executing action: " + this.getClass().getName() + ".");
    		
    		// Both urls are set before the work runs, so the work can replace the success url and
    		// a failure always finds an error url.
    		setRedirectUrl(new UrlHelper(getRedirectPage() != null ? getRedirectPage() : cleanFromError(getReferrer())));
    		setErrorUrl(new UrlHelper(getErrorPage() != null ? getErrorPage() : cleanFromError(getReferrer())));
    		// This runs inside the try, so whatever the null check throws ends in the error
    		// redirect.
    		super.checkforNullParams(getParams(),_request);

    		// The session is retrieved through the DataSourcesManager class for the
    		// datasource this action uses.
            session = DataSourcesManager.getLocalInstance().getHibernateSession(getDatasourceName());
            HibernateUtils.beguinTransaction(session);
            // Earlier errors are cleared first, and the error is reset only after the work
            // returns, so a failure leaves its message set.
            clearErrors();
    		perform(session);
    		setError((String)null);
            HibernateUtils.commitTransaction(session);
    		// Read after the work, so a url replaced by the action is the one used.
    		urlHelper = getRedirectUrl();
    		
    		// Clear session objects wheter necessary
            if (isClearForm()) {
                // The form is cleared only after a successful commit; on failure it is left as is.
                super.clearForm();
            }
            
    		logger_.info("Action: " + this.getClass().getName() + " executed. Status: OK");
    	} catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions roll back and go to the error
            // url; session is still null here if the datasource lookup failed.
            HibernateUtils.rollbackTransaction(session);
    		setError(e.getMessage());
    		e.printStackTrace();
    		urlHelper = getErrorUrl();
    		logger_.info("Action: " + this.getClass().getName() + " executed. Status: KO");
    	}
    	
    	// Propagate parameters to URL
		propagateRequestParams(_request);
		
    	// Make redirection...
    	logger_.debug("Redirected to url: " + urlHelper.getUrl());
        super.redirect(urlHelper.getUrl(), _request, _response);
    }
    
    public void perform(Session _session) throws FPMException {
		LoggedUser user = null;
		Map<String, String> errors = null;
		try {
			// With no LOGGED_USER in the HTTP session the work is skipped and USER_NOT_LOGGED is
			// thrown.
			user = (LoggedUser) getRequest().getSession().getAttribute("LOGGED_USER");
			if (user != null) {
				errors = performAction(getRequest(), _session, user, findAllParameters());
				
				// Se nella form ci sono stati errori si inserisce un messaggio di avviso
				// nell'errorString della variabile di sessione
				if ((errors != null) && (!errors.isEmpty())) {
					// Each field error is recorded against its field name; the throw below then
					// makes the caller roll back and redirect to the error url.
					for(Entry<String, String> key : errors.entrySet()){
						setError(key.getValue(), key.getKey());
					}
					throw new FPMException(BasicWarningDict.ERRORS_IN_FIELDS);
				}
			} else {
				throw new FPMException(BasicErrorDict.USER_NOT_LOGGED);
			}
		} catch (FPMException e) {
			// FPMExceptions pass through unchanged; anything else is wrapped as UNEXPECTED_ERROR.
			throw e;
		} catch (Throwable e) {
			throw new FPMException(BasicErrorDict.UNEXPECTED_ERROR, e);
		}
	}
	
	/**
	 * Retrieves all the parameters that have been attached to the request and are
	 * inserted in the map so that will be accessible from the action.
	 */
	@SuppressWarnings("unchecked")
	protected HashMap<String, Object> findAllParameters(){
		HashMap<String, Object> reply = null;
		FormStateBean form = null;
		Set<String> componentKeys = null;
		AbstractComponentStateBean component = null;
		Enumeration<String> names = null;
		String name = null;
		
		// Later sources overwrite earlier keys: form input values, then request attributes, then
		// request parameters win.
		reply = new HashMap<String, Object>();

		// We obtain all the values of the input components of the submitting form
		form = (FormStateBean) getRequest().getAttribute("submittingComponent");
		// Form values are taken only when a submittingComponent attribute is set; components that
		// are not inputs or cannot be found are skipped.
		if(form!=null){
			componentKeys = form.getComponents().keySet();
			for(String key : componentKeys){
				try {
					component = form.getComponent(key);
					if(component instanceof AbstractInputStateBean){
						reply.put(key, ((AbstractInputStateBean)component).getObjectValue());
					}
				} catch (ComponentStateBeanNotFoundException exc){}
			}
		}
		
		// We obtain all the parameters that have been defined as attributes of the request.
		names = getRequest().getAttributeNames();
		while(names.hasMoreElements()){
			// All attributes are included, so submittingComponent, url and errorUrl also end up in
			// the map.
			name = names.nextElement();
			reply.put(name, getRequest().getAttribute(name));
		}
		
		// We obtain all the parameters of the request (only the first value of each one).
		names = getRequest().getParameterNames();
		while(names.hasMoreElements()){
			name = names.nextElement();
			// Only the first value of a multi-valued parameter is kept, e.g. ?id=3&id=7 gives id
			// -> "3".
			reply.put(name, getRequest().getParameterValues(name)[0]);
		}
		
		return reply;
	}
	
	/**
	 * Allows to retrieve configuration and auxiliary objects.
	 * 
	 * @return Instance of ConfigManager
	 */
	public abstract ConfigManager getConfigManager();
	
	/**
	 * Performs the work of the action.
	 * 
	 * @return Map of field errors, keyed by field name
	 */
	public abstract Map<String, String> performAction(HttpServletRequest _request, Session _session,
									   LoggedUser _user, Map<String, Object> _parameters) throws FPMException;
}
