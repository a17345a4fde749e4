/*
 * Base for Hibernate-backed web actions. perform(request, response) first picks the redirect and
 * error URLs, opens a session on the configured data source and begins a transaction. It then runs
 * perform(session, request), which resolves the user, gathers parameters, lets the subclass
 * validate them and finally calls performAction. On success it commits and goes to the redirect
 * URL; on any throwable it rolls back, records the error and goes to the error URL. The session
 * field is shared between perform and getCurrentSession, and init sets the clearform and postback
 * flags, which both default to false.
 */
package com.quarino.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.utils.XMLConfigurator;
import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.commands.form.AbstractInputStateBean;
import com.lynxit.webcomp.commands.form.FormStateBean;
import com.lynxit.webcomp.commands.form.ValidationException;
import com.lynxit.webcomp.exceptions.ComponentStateBeanNotFoundException;
import com.lynxit.xweb.actions.HibernateAction;
import com.lynxit.xweb.initialization.initializers.DataSourcesManager;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.exception.dict.BasicWarningDict;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.xweb.actions.utils.AnonymousLoggedUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.w3c.dom.Element;

public abstract class EnhancedBasicAction extends HibernateAction {
    private static final Logger logger =
        Logger.getLogger(EnhancedBasicAction.class);
    public static final String DEFAULT_CLEAR_FORM = "false";
    public static final String CLEAR_FORM = "clearform";
    public static final String DEFAULT_POSTBACK = "false";
    public static final String POSTBACK = "postback";
    private boolean clearForm = false;
    private boolean postBack = false;

    /**
     * Holds the session opened by the latest perform call; it is null until then, and subclasses
     * reach it through getCurrentSession.
     */
    private Session session = null;

    public EnhancedBasicAction() {
        super();
    }

    public void init(Element e) throws Exception {
        super.init(e);
        // parseBoolean is true only for "true" in any case, so an absent param (default "false")
        // or a value like "yes" leaves the flag off.
        setClearForm(Boolean.parseBoolean(XMLConfigurator.getParam(e, CLEAR_FORM, DEFAULT_CLEAR_FORM)));
        setPostBack(Boolean.parseBoolean(XMLConfigurator.getParam(e, POSTBACK, DEFAULT_POSTBACK)));
    }

    /**
     * Read from the "errorUrl" request attribute, which perform fills through setErrorUrl before
     * the action runs.
     */
    protected UrlHelper getErrorUrl() {
        return (UrlHelper)getRequest().getAttribute("errorUrl");
    }

    /**
     * The redirect URL lives in the "url" request attribute, so performAction can replace it
     * through setRedirectUrl and perform reads the new value after commit.
     */
    protected UrlHelper getRedirectUrl() {
        return (UrlHelper)getRequest().getAttribute("url");
    }

    protected void setRedirectUrl(UrlHelper _urlHelper) {
        getRequest().setAttribute("url", _urlHelper);
    }

    public boolean isClearForm() {
        return clearForm;
    }

    public void setClearForm(boolean _clearForm) {
        this.clearForm = _clearForm;
    }

    public boolean isPostBack() {
        return postBack;
    }

    public void setPostBack(boolean _postBack) {
        this.postBack = _postBack;
    }

    public Session getCurrentSession() {
        return this.session;
    }

    /**
     * Copies each parameter whose name ends in "Forward" onto the outgoing URL, for example
     * idForward=7 is appended unchanged; perform calls it after both success and failure.
     */
    protected void propagateRequestParams(HttpServletRequest _request) {
        String name = null;

        for (Object key : _request.getParameterMap().keySet()) {
            name = (String)key;

            if (name.endsWith("Forward")) {
                appendParamToUrl(name,
                                                       _request.getParameter(name));
            }
        }
    }

	public void perform(HttpServletRequest _request, HttpServletResponse _response) throws
			IOException, ServletException {
		UrlHelper urlHelper = null;
		try {
			logger.info("Executing action: " + getClass().getName() + ".");
			// A configured page wins; otherwise the referrer, passed through cleanFromError, is
			// reused.
			setRedirectUrl(new UrlHelper((getRedirectPage() != null?
					getRedirectPage() : cleanFromError(getReferrer()))));
			setErrorUrl(new UrlHelper((getErrorPage() != null?
					getErrorPage() : cleanFromError(getReferrer()))));
			//			Check for null params
			super.checkforNullParams(getParams(), _request);
			//			Begin hibernate transaction
			session = DataSourcesManager.getLocalInstance().
					getHibernateSession(getDatasourceName());
			HibernateUtils.beguinTransaction(session);
			//			Clear errors
			clearErrors();
			//			Perform the internal action
			perform(session, _request);
			//			Clear error message
			setError((String)null);
			//			Commit transaction
			HibernateUtils.commitTransaction(session);
			//			Set the redirect url
			urlHelper = getRedirectUrl();
			//			Check for clear form
			if (isClearForm()) {
				// Clearing happens only after commit, so a failed action keeps the values the user
				// entered.
				super.clearForm();
			}
			logger.info("Action: " + getClass().getName() + " executed. Status: OK");
		} catch (FPMException exc) {
			//			Rollback hibernate transaction
			HibernateUtils.rollbackTransaction(session);
			// Uses setError(FPMException) below: the error goes to the submitting form if one
			// exists, else onto the error URL as errMsg.
			setError(exc);
			//			Set the redirect url
			urlHelper = getErrorUrl();
			logger.info("Action: " + getClass().getName() + " executed. Status: KO");
			logger.error("Error details: ", exc);
		} catch (Throwable exc) {
			//			Rollback hibernate transaction
			HibernateUtils.rollbackTransaction(session);
			// Other throwables keep only their message text.
			setError(exc.getMessage());
			//			Set the redirect url
			urlHelper = getErrorUrl();
			logger.info("Action: " + getClass().getName() + " executed. Status: KO");
			logger.error("Error details: ", exc);
		}
		// Runs on both outcomes, so Forward parameters survive an error redirect too.
		propagateRequestParams(_request);
		// If the chosen URL attribute holds nothing, neither a redirect nor a postback is sent.
		if (urlHelper != null) {
			logger.debug("Redirected to url: " + urlHelper.getUrl());
			// With postback on, both outcomes post back and the URL is only logged.
			if (isPostBack()) {
				super.postback();
			} else {
				super.redirect(urlHelper.getUrl(), _request, _response);
			}
		}
	}

	/**
	 * Without a request there is no anonymous fallback, so a missing LOGGED_USER session attribute
	 * ends in USER_NOT_LOGGED.
	 */
	public void perform (Session _session) throws FPMException {
		perform(_session, null);
	}

    public void perform(Session _session, HttpServletRequest _request) throws FPMException {
        Object loggedUser = null;
        LoggedUser user = null;
        Map<String, Object> parameters = null;
        List<ValidationException> errorList = null;
        FormStateBean form = null;

        try {
            //Get the user from the session, or an anonymous one
            loggedUser = getRequest().getSession().getAttribute("LOGGED_USER");

            if (loggedUser instanceof LoggedUser) {
                user = (LoggedUser)loggedUser;
            } else {
            	if (_request != null) {
                	// The anonymous user takes the JSTL locale set for this request.
                	user = new AnonymousLoggedUser((Locale) Config.get(_request, Config.FMT_LOCALE));
            	}
            }

            if (user == null) {
                throw new FPMException(BasicErrorDict.USER_NOT_LOGGED);
            }

            //Convert all parameters into an hash map
            parameters = findAllParameters();

            //Ensure that parameters are valid
            errorList = new ArrayList<ValidationException>(10);
            // validate adds to the list instead of throwing, so every bad field is reported in one
            // pass.
            this.validate(parameters, errorList);

            if (!errorList.isEmpty()) {
                // Get the form information
                form = (FormStateBean)getRequest().getAttribute("submittingComponent");

                // With a submitting form, each error is attached to its input component, and ids
                // that resolve to non-input components get no mark; without a form, each message
                // goes to setError with its component id.
                for (ValidationException exception : errorList) {
                    if (form != null) {
                        AbstractComponentStateBean component = form.getComponent(exception.getComponentId());

                        if (component instanceof AbstractInputStateBean) {
                            AbstractInputStateBean inputStateBean = (AbstractInputStateBean)component;
                            inputStateBean.setError(exception);
                        }
                    } else {
                        setError(exception.getMessage(), exception.getComponentId());
                    }
                }

                // Thrown after all fields are marked; the outer perform then rolls back and goes
                // to the error URL.
                throw new FPMException(BasicWarningDict.ERRORS_IN_FIELDS);
            }

            //Run the action
            this.performAction(getRequest(), _session, user, parameters);
        } catch (FPMException exc) {
            throw exc;
        } catch (Throwable exc) {
            // Any other failure is wrapped as UNEXPECTED_ERROR, keeping the cause.
            throw new FPMException(BasicErrorDict.UNEXPECTED_ERROR, exc);
        }
    }

    /**
     * Fills one map in three passes, where a later pass overwrites an earlier one: request
     * parameters, then request attributes, then input component values. For example, parameter
     * qty="3" and an input component qty holding Integer 3 leave the Integer in the map.
     */
    protected Map<String, Object> findAllParameters() {
        Map<String, Object> reply = null;
        FormStateBean form = null;
        Set<String> componentKeys = null;
        AbstractComponentStateBean component = null;
        Enumeration<String> names = null;

        reply = new HashMap<String, Object>();

        // Get all request parameters
        names = getRequest().getParameterNames();

        while (names.hasMoreElements()) {
            String name = names.nextElement();

            // A multi-valued parameter keeps only its first value.
            reply.put(name, getRequest().getParameterValues(name)[0]);
        }

        // Get all request attributes
        names = getRequest().getAttributeNames();

        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // Attributes set earlier in perform, such as "url", end up in the map too.
            reply.put(name, getRequest().getAttribute(name));
        }

        // Get the all component information
        form = (FormStateBean)getRequest().getAttribute("submittingComponent");

        if (form != null) {
            componentKeys = form.getComponents().keySet();

            for (String key: componentKeys) {
                try {
                    component = form.getComponent(key);

                    if (component instanceof AbstractInputStateBean) {
                        reply.put(key, ((AbstractInputStateBean)component).getObjectValue());
                    }
                } catch (ComponentStateBeanNotFoundException exc) {
                    logger.debug("Component bean not found: ", exc);
                }
            }
        }

        return reply;
    }

        /**
         * A null exception with no submitting form changes nothing.
         */
        public void setError(FPMException _exception)  {
        FormStateBean form =
            (FormStateBean)getRequest().getAttribute("submittingComponent");

        if (form != null) {
            form.setError(_exception);
        } else {
            if (_exception != null) {
                appendParamToErrorUrl("errMsg",
                                           _exception.getMessage());
            }
        }
    }

    /**
     * Implementations add a ValidationException per bad field; a non-empty list stops the action
     * before performAction.
     */
    public abstract void validate(Map<String, Object> parameters,
                                  List<ValidationException> exceptionList) throws FPMException;

    /**
     * Runs inside the open transaction; throwing rolls it back.
     */
    public abstract void performAction(HttpServletRequest request,
                                       Session session,
                                       LoggedUser loggedUser,
                                       Map<String, Object> parameters) throws FPMException;

}
