/*
 * Redirects to the afterUpdateGoto parameter only when it names a target on the same site;
 * otherwise it posts back. init reads no configuration.
 */
package com.quarino.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.xweb.actions.Action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class UpdateFormAction extends Action {
    public static final String AFTER_UPDATE_GOTO = "afterUpdateGoto";

    public UpdateFormAction() {
        super();
    }

    public void init(Element e) throws Exception {
        // Nothing to do
    }

    protected void perform(HttpServletRequest _request, HttpServletResponse _response) throws
        IOException, ServletException {
        Object afterUpdateGoto = null;
        UrlHelper urlHelper = null;

        if ((afterUpdateGoto = getParameter(AFTER_UPDATE_GOTO)) != null
                && isLocalTarget((String)afterUpdateGoto)) {
            urlHelper = new UrlHelper((String)afterUpdateGoto);
            super.redirect(urlHelper.getUrl(), _request, _response);
        } else {
            super.postback();
        }
    }

    private static boolean isLocalTarget(String _target) {
        String target = _target.trim();
        if (target.startsWith("//") || target.startsWith("/\\") || target.startsWith("\\")) {
            return false;
        }
        int colon = target.indexOf(':');
        if (colon < 0) {
            return true;
        }
        for (int i = 0; i < colon; i++) {
            char c = target.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return true;
            }
        }
        return false;
    }
}
