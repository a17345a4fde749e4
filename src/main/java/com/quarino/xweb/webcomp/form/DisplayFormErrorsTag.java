/*
 * JSP tag that reports the validation errors held in a FormStateBean, found either by container id
 * in the session's StateBeansManager or through the enclosing FormTag. doStartTag reads the error
 * list and acts on showMode. It either writes a script that marks the failing fields by name and
 * attaches their messages, or builds an HTML summary. The form-level error is added in every mode,
 * and the summary is printed in a div or stored under var. Messages are localized through the
 * page's JSTL localization context and escaped for HTML or JavaScript before output.
 */
package com.quarino.xweb.webcomp.form;

import com.lynxit.webcomp.StateBeansManager;
import com.lynxit.webcomp.commands.form.FormStateBean;
import com.lynxit.webcomp.commands.form.FormTag;
import com.lynxit.webcomp.commands.form.ValidationException;
import com.lynxit.webcomp.utils.HtmlPrintHelper;
import com.quarino.exception.FPMException;
import com.quarino.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.servlet.jsp.tagext.TagSupport;

public class DisplayFormErrorsTag extends TagSupport implements Serializable {

  private static final long serialVersionUID = -9045463684576806848L;

  /**
   * Id of the form state bean to report on; null or empty means the enclosing FormTag's bean is
   * used.
   */
  private String container = null;

  /**
   * CSS class appended to each failing field's className and used on the generated message divs.
   */
  private String styleClass = "classErrors";

  /**
   * When set, the summary string is stored as a page attribute under this name instead of being
   * printed.
   */
  private String var = null;

  /**
   * Recognized values are title, field, both and form; any other value writes no script and keeps
   * only the form-level error in the summary.
   */
  private String showMode = "form";

  public DisplayFormErrorsTag() {
    super();
  }

  public String getContainer() {
    return container;
  }

  public void setContainer(String container) {
    this.container = container;
  }

  public String getStyleClass() {
    return styleClass;
  }

  public void setStyleClass(String styleClass) {
    this.styleClass = styleClass;
  }

  public String getVar() {
    return var;
  }

  public void setVar(String var) {
    this.var = var;
  }

  public String getShowMode() {
    return showMode;
  }

  public void setShowMode(String showMode) {
    this.showMode = showMode;
  }

  /**
   * Yields null when the tag is not nested in a FormTag, which makes doStartTag fail with a
   * JspException when no container id is given.
   */
  protected FormTag getContainerTag() {
    return (FormTag) findAncestorWithClass(this, FormTag.class);
  }

  /**
   * Any failure, including a bean that is not a FormStateBean, is wrapped in a JspException; on
   * success the body is always included.
   */
  public int doStartTag() throws JspException {
    StateBeansManager manager = null;
    FormStateBean formStateBean = null;
    String formError = "";
    List<ValidationException> errors = null;
    JspWriter out = null;
    try {
      if (container != null && !container.equals("")) {
        manager = StateBeansManager.getInstance(pageContext.getSession());
        formStateBean = (FormStateBean) manager.getStateBean(this.container);
      } else {
        formStateBean = (FormStateBean) getContainerTag().getStateBean();
      }
      errors = formStateBean.getErrors();
      // With no field errors nothing is written and var stays unset, even if the form carries a
      // form-level error.
      if (errors != null && errors.size() > 0) {
        out = pageContext.getOut();
        // title
        if ("title".equals(showMode)) {
          // Each script mode wraps its statements in a function named after the form and calls it
          // right away; a form with id login gets setloginErrors() defined and then invoked.
          HtmlPrintHelper.printOpenedHtmlStartTag("script", null, null, out);
          HtmlPrintHelper.printAttribute("type", "text/javascript", out);
          HtmlPrintHelper.printAttribute("language", "JavaScript", out);
          HtmlPrintHelper.printClosedHtmlStartTag(out);
          // Define function name
          out.println("function set" + formStateBean.getId() + "Errors(){");
          for (ValidationException exception : errors) {

            // An error whose component id equals the form id is the form's own error, so it gets
            // no field markup.
            if (!formStateBean.getId().equals(exception.getComponentId())) {
              // Escaped because the message lands inside single-quoted JavaScript strings.
              String message = escapeJavaScript(getLocalizedMessage(exception));
              // The field is reached as document.formId.componentId, so the component id has to
              // match the input's name within the named form.
              out.println("\tfieldWithError=document." + formStateBean.getId() + "." + exception.getComponentId() + ";");
              out.println("\tfieldWithError.className=fieldWithError.className+' " + styleClass + "';");
              out.println("\tfieldWithError.title='" + message + "';");
              // Also flags an optional element with id error_field_ plus the component id; the
              // script-side try/catch keeps a missing element from stopping the remaining fields.
              out.println("   try{ ");
              out.println("        error_field_=document.getElementById('error_field_" + exception.getComponentId() + "');");
              out.println("        error_field_.className='error_field_';");
              out.println("\t     error_field_.title='" + message + "';");
              out.println("   }catch(e){}");
            }
          }
          // Close function name
          out.println("}");
          out.println("set" + formStateBean.getId() + "Errors();");
          HtmlPrintHelper.printHtmlEndTag("script", out);
        }
        // field
        if ("field".equals(showMode)) {
          HtmlPrintHelper.printOpenedHtmlStartTag("script", null, null, out);
          HtmlPrintHelper.printAttribute("type", "text/javascript", out);
          HtmlPrintHelper.printAttribute("language", "JavaScript", out);
          HtmlPrintHelper.printClosedHtmlStartTag(out);
          // Define function name
          out.println("function set" + formStateBean.getId() + "Errors(){");
          for (ValidationException exception : errors) {
            if (!formStateBean.getId().equals(exception.getComponentId())) {
              String localized = getLocalizedMessage(exception);
              out.println("\tfieldWithError=document." + formStateBean.getId() + "." + exception.getComponentId() + ";");
              out.println("\tfieldWithError.className=fieldWithError.className+' " + styleClass + "';");
              out.println("\ttry{");
              out.println("\t\t//Prototype style");
              // The div markup is HTML-escaped first and then JavaScript-escaped, since it is HTML
              // text carried inside a JavaScript string; Prototype's Insertion.After is tried
              // first.
              out.println("\t\tnew Insertion.After(document." + formStateBean.getId() + "." + exception.getComponentId() + ",'<div class=\"" + styleClass + "\">" + escapeJavaScript(escapeHtml(localized)) + "</div>');");
              out.println("\t}catch(err){");
              out.println("\t\t//Mootools style");
              out.println("\t\ttry{");
              // Fallback when the Prototype call throws: the MooTools branch sets the message as
              // text, so only JavaScript escaping applies.
              out.println("\t\t\tvar myElement=new Element('div',{class:'" + styleClass + "'});");
              out.println("\t\t\tdocument." + formStateBean.getId() + "." + exception.getComponentId() + ".inject(myElement,'after');");
              out.println("\t\t\tmyElement.set('text','" + escapeJavaScript(localized) + "');");
              out.println("\t\t}catch(err){}");
              out.println("\t}");
            }
          }
          // Close function name
          out.println("}");
          out.println("set" + formStateBean.getId() + "Errors();");
          HtmlPrintHelper.printHtmlEndTag("script", out);
        }
        // both
        if ("both".equals(showMode)) {
          HtmlPrintHelper.printOpenedHtmlStartTag("script", null, null, out);
          HtmlPrintHelper.printAttribute("type", "text/javascript", out);
          HtmlPrintHelper.printAttribute("language", "JavaScript", out);
          HtmlPrintHelper.printClosedHtmlStartTag(out);
          // Define function name
          out.println("function set" + formStateBean.getId() + "Errors(){");
          for (ValidationException exception : errors) {
            if (!formStateBean.getId().equals(exception.getComponentId())) {
              String localized = getLocalizedMessage(exception);
              out.println("\tfieldWithError=document." + formStateBean.getId() + "." + exception.getComponentId() + ";");
              out.println("\tfieldWithError.className=fieldWithError.className+' " + styleClass + "';");
              // Unlike field mode, both mode also puts the message in the field's title tooltip;
              // it does not touch error_field_ elements, which only title mode does.
              out.println("\tfieldWithError.title='" + escapeJavaScript(localized) + "';");
              out.println("\ttry{");
              out.println("\t\t//Prototype style");
              out.println("\t\tnew Insertion.After(document." + formStateBean.getId() + "." + exception.getComponentId() + ",'<div class=\"" + styleClass + "\">" + escapeJavaScript(escapeHtml(localized)) + "</div>');");
              out.println("\t}catch(err){");
              out.println("\t\t//Mootools style");
              out.println("\t\ttry{");
              out.println("\t\t\tvar myElement=new Element('div',{class:'" + styleClass + "'});");
              out.println("\t\t\tdocument." + formStateBean.getId() + "." + exception.getComponentId() + ".inject(myElement,'after');");
              out.println("\t\t\tmyElement.set('text','" + escapeJavaScript(localized) + "');");
              out.println("\t\t}catch(err){}");
              out.println("\t}");
            }
          }
          // Close function name
          out.println("}");
          out.println("set" + formStateBean.getId() + "Errors();");
          HtmlPrintHelper.printHtmlEndTag("script", out);
        }
        // form
        if (formStateBean.getError() != null) {
          // Computed in every mode, so title, field and both still print the form-level error in a
          // div after their script.
          formError = escapeHtml(getLocalizedMessage(formStateBean.getError()));
        }
        // form
        if ("form".equals(showMode)) {
          // Example: form error Bad plus an error Required on email yields Bad<br/>email -
          // Required<br/>.
          if (formError.length() > 0) {
            formError = formError + "<br/>";
          }
          for (ValidationException exception : errors) {
            if (!formStateBean.getId().equals(exception.getComponentId())) {
              // Only the message is HTML-escaped; the component id and the br tags go out as they
              // are.
              formError = formError + exception.getComponentId() + " - " + escapeHtml(getLocalizedMessage(exception));
              formError = formError + "<br/>";
            }
          }
        }
        // any mode: store in var or print the form error
        if (this.var != null) {
          // Stored in page scope even when empty, and the value may contain br markup.
          pageContext.setAttribute(this.var, formError);
        } else {
          // The div is written only when there is text to show.
          if (formError.length() > 0) {
            HtmlPrintHelper.printHtmlStartTag("div", styleClass, null, out);
            out.print(formError);
            HtmlPrintHelper.printHtmlEndTag("div", out);
          }
        }
      }
      return EVAL_BODY_INCLUDE;
    } catch (Exception e) {
      throw new JspException(e);
    }

  }

  /**
   * For an FPMException cause, uses its message key, default message and arguments; otherwise the
   * exception message acts as both key and default, with the invalid value as the single argument.
   */
  private String getLocalizedMessage(ValidationException _exception) throws FPMException {
    String reply = null;
    if (_exception.getCause() instanceof FPMException) {
      reply = getLocalizedMessage(((FPMException) _exception.getCause()).getMessageKey(), ((FPMException) _exception.getCause()).getDefaultMessage(), ((FPMException) _exception.getCause()).getArguments());
    } else {
      reply = getLocalizedMessage(_exception.getMessage(), _exception.getMessage(), new Object[] { _exception.getInvalidValue() });
    }
    return reply;
  }

  /**
   * Returns null for null input. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
   */
  private static String escapeHtml(String _value) {
    // Characters other than the five listed pass through unchanged; an apostrophe becomes &#39;.
    if (_value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(_value.length());
    for (char c : _value.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJavaScript(String _value) {
    if (_value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(_value.length());
    for (char c : _value.toCharArray()) {
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c == '\'') {
        sb.append("\\'");
      } else if (c == '"') {
        sb.append("\\\"");
      } else if (c == '\n') {
        sb.append("\\n");
      } else if (c == '\r') {
        sb.append("\\r");
      } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private String getLocalizedMessage(String _messageKey, String _defaultMessage, Object[] _parameters) throws FPMException {
    String reply = null;
    // Only the page-scope localization context is consulted.
    LocalizationContext context = (LocalizationContext) Config.get(pageContext, Config.FMT_LOCALIZATION_CONTEXT, PageContext.PAGE_SCOPE);
    if (context == null) {
      // Without a context the raw key is returned, ignoring the default message and parameters.
      reply = _messageKey;
    } else {
      reply = StringUtils.formatLocalizedMessage(context.getResourceBundle(), context.getLocale(), _messageKey, _defaultMessage, _parameters);
    }
    return reply;
  }
}
