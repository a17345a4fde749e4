/*
 * JSP tag that lists bean property names from the public getter methods of a class named at
 * runtime and stores the list as a page-scope attribute under var. A filter class can limit the
 * list to getters whose return type fits that class. The nested GetterFinderTag_20 takes its three
 * attribute values as given. GetterFinderTag_12 receives them as EL expression strings and
 * evaluates them in doStartTag into the inherited fields that doEndTag reads. Both variants skip
 * the tag body, so all the work happens between the start and end callbacks.
 */
package com.quarino.xweb.webcomp.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

public class GetterFinderTag extends TagSupport {

    private static final long serialVersionUID = 2782567586600010967L;

    private final static String PREFIX = "get";

    private final static String PREFIX_BOOLEAN = "is";
        
    /**
     * Holds fully qualified class names, resolved later with Class.forName.
     */
    protected String objectClassName= null;
    
    protected String filter= null;
    
    protected String var= null;
    
    /**
     * @return the objectClassName
     */
    public String getObjectClassName() {
        return objectClassName;
    }

    public void setObjectClassName(String _objectClassName) {
        this.objectClassName=_objectClassName;
    }

    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * @return the var
     */
    public String getVar() {
        return var;
    }

    /**
     * @param var the var to set
     */
    public void setVar(String var) {
        this.var = var;
    }
    
    /*
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    @Override
    public int doEndTag() throws JspException {
 
        Class beanClass=null;
        
        ArrayList<String> fields=null;
        
        Method[] beanMethods=null;
        
        Class filterClass=null;
                
        try {

            fields = new ArrayList<String>();
            // With no filter, every getter counts; with one, the filter class must load or the
            // whole tag fails.
            if (getFilter()!= null)
                filterClass = Class.forName(getFilter());
            
            beanClass= Class.forName(getObjectClassName());
                
            // getMethods returns public methods including inherited ones, so Object's getClass
            // adds a "class" entry.
            beanMethods= beanClass.getMethods();
            
            for(Method method : beanMethods) {
                
                if ((method.getName().startsWith(PREFIX) ||
                    (method.getName().startsWith(PREFIX_BOOLEAN))) ) {
                    
                    // Skips methods that declare their own generic type variables, such as <T> T
                    // getX().
                    if (method.getTypeParameters().length == 0) {
                        
                        if ((filterClass == null) ||
                             (filterClass.isAssignableFrom(method.getReturnType()))) {                            
                            // Strips the prefix and lower-cases the first letter: getFirstName
                            // gives firstName, and isActive gives active.
                            if (method.getName().startsWith(PREFIX))
                                // Convert the first character of the property name to lower case
                                fields.add(StringUtils.uncapitalize(method.getName().substring(PREFIX.length())));
                            else 
                                fields.add(StringUtils.uncapitalize(method.getName().substring(PREFIX_BOOLEAN.length())));
                        }                        
                    }
                }      
            }
            
            // The list keeps the order in which getMethods returned the methods. It holds a name
            // twice when a class has both getX and isX.
            pageContext.setAttribute(getVar(),fields);
            return EVAL_PAGE;
            
        } catch (Exception e) {
            // Any failure, including a class that cannot be found, becomes a JspTagException
            // carrying only the original message.
            throw new JspTagException("GetterFinderTag: " + e.getMessage());
        }
     
    }

/**
 * Variant whose attribute setters store values directly in the inherited fields.
 */
static public class GetterFinderTag_20 extends GetterFinderTag {

    private static final long serialVersionUID = 5510073682780253490L;

    public void setFilter(String _filter) {
        this.filter = _filter;
    }

    public void setObjectClassName(String _objectClassName) {
        this.objectClassName=_objectClassName;
    }

    public void setVar(String _var) {
        this.var = _var;
    }
    
    /*
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag()  throws JspException {
        return SKIP_BODY;
    }
}

/**
 * Variant whose setters keep raw attribute text, which doStartTag evaluates as EL through the JSTL
 * evaluator before doEndTag runs.
 */
static public class GetterFinderTag_12 extends GetterFinderTag {

    private static final long serialVersionUID = -959705141375272532L;

	private String objectClassNameExpr=null;

    private String filterExpr=null;
  
    private String varExpr=null;
        
    public void setFilter(String filterExpr) {
        this.filterExpr = filterExpr;
    }

    public void setObjectClassName(String objectClassNameExpr) {
        this.objectClassNameExpr = objectClassNameExpr;
    }

    
    public void setVar(String varExpr) {
        this.varExpr = varExpr;
    }
    
    /**
     * Each attribute is evaluated to Object and cast to String, so a non-string result fails with
     * ClassCastException. An absent attribute resets the inherited field to null, so no earlier
     * value remains.
     */
    private void evaluateExpressions() throws JspException{

        // evaluate the EL expressions of the attributes
        // filter
        if (this.filterExpr!=null)
        super.filter = (String) ExpressionEvaluatorManager.evaluate("filter",
                filterExpr, java.lang.Object.class, this,
                pageContext);
        else
            super.filter = null;
        
        if (this.objectClassNameExpr!=null)
        super.objectClassName = (String) ExpressionEvaluatorManager.evaluate("objectClassName",
                objectClassNameExpr, java.lang.Object.class, this,
                pageContext);
        else
            super.objectClassName = null;
        
        if (this.varExpr!=null)
        super.var = (String) ExpressionEvaluatorManager.evaluate("var",
                varExpr, java.lang.Object.class, this,
                pageContext);
        else
            super.var= null;
        
    }

    /*
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    @Override
    public int doStartTag()  throws JspException {
        evaluateExpressions();
        return SKIP_BODY;
    }

}

}
