/*
 * JSP tag that runs when its end tag is reached. It looks up two ContainerStateBean objects by id
 * in the session's StateBeansManager. It then passes each component of the origin container that
 * is neither a container nor a DataSet to the destiny container's addComponent. Any exception
 * during lookup or copying is logged as a warning and swallowed, so the page continues.
 */
package com.quarino.xweb.webcomp;

import com.lynxit.webcomp.AbstractComponentStateBean;
import com.lynxit.webcomp.StateBeansManager;
import com.lynxit.webcomp.container.ContainerStateBean;
import com.lynxit.webcomp.dataset.DataSet;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class ComponentAppenderTag extends TagSupport implements Serializable {

  private static final long serialVersionUID = -5392653003707132677L;

  private static final Logger logger_ = Logger.getLogger(ComponentAppenderTag.class);

  /**
   * Id of the container whose components are read.
   */
  private String origin = null;

  private String destiny = null;

  public ComponentAppenderTag() {
    super();
  }

  public String getOrigin() {
    return origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public String getDestiny() {
    return destiny;
  }

  public void setDestiny(String destiny) {
    this.destiny = destiny;
  }

  public int doEndTag() throws JspException {
    StateBeansManager manager = null;
    ContainerStateBean destinyContainer = null;
    ContainerStateBean originContainer = null;
    AbstractComponentStateBean stateBean = null;
    StateBeansManager originComponentManager = null;
    try {
      manager = StateBeansManager.getInstance(pageContext.getSession());
      logger_.debug("Looking up destiny containerComponent: " + this.getDestiny());
      destinyContainer = (ContainerStateBean) manager.getStateBean(this.getDestiny());
      logger_.debug("Looking up origin containerComponent: " + this.getOrigin());
      originContainer = (ContainerStateBean) manager.getStateBean(this.getOrigin());
      // A null origin container makes this call throw; the catch below then logs it and nothing is
      // added.
      originComponentManager = originContainer.getComponents();
      if (originComponentManager != null) {
        // Keys are turned into strings with String.valueOf before the lookup, so keys of any type
        // work.
        for (Object key : originComponentManager.keySet()) {
          stateBean = originComponentManager.getStateBean(String.valueOf(key));
          // Nested containers and data sets are skipped, so only leaf components reach the destiny
          // container.
          if (!(stateBean instanceof ContainerStateBean) && !(stateBean instanceof DataSet)) {
            destinyContainer.addComponent(stateBean);
          }
        }
      }
    } catch (Exception e) {
      logger_.warn("Components can't been added " + e.getMessage());
    }
    // Returned even after a failure, so the rest of the page renders.
    return EVAL_PAGE;
  }

}
