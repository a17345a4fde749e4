/*
 * JSP tag that runs when its end tag is reached. It reads the components of one ContainerStateBean
 * and removes entries with the same ids from another, both found by id in the session's
 * StateBeansManager. It skips nested containers and DataSet beans, the same filter
 * ComponentAppenderTag uses when copying. Exceptions are logged as warnings and the page
 * continues.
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

public class ComponentRemoverTag extends TagSupport implements Serializable {

  private static final long serialVersionUID = -5392653003707132677L;

  private static final Logger logger_ = Logger.getLogger(ComponentRemoverTag.class);

  /**
   * Id of the container that lists which component ids to remove from the destiny container.
   */
  private String containerToRemove = null;

  private String destiny = null;

  public ComponentRemoverTag() {
    super();
  }

  public String getContainerToRemove() {
    return containerToRemove;
  }

  public void setContainerToRemove(String containerToRemove) {
    this.containerToRemove = containerToRemove;
  }

  public String getDestiny() {
    return destiny;
  }

  public void setDestiny(String destiny) {
    this.destiny = destiny;
  }

  public int doEndTag() throws JspException {
    StateBeansManager manager = null;
    StateBeansManager destinyStateBeanManager = null;
    ContainerStateBean destinyContainer = null;
    ContainerStateBean componentsToRemoveContainer = null;
    AbstractComponentStateBean stateBean = null;
    StateBeansManager componentsToRemoveComponentManager = null;
    try {
      manager = StateBeansManager.getInstance(pageContext.getSession());
      logger_.debug("Looking up destiny containerComponent: " + this.getDestiny());
      destinyContainer = (ContainerStateBean) manager.getStateBean(this.getDestiny());
      logger_.debug("Looking up origin containerComponent: " + this.getContainerToRemove());
      componentsToRemoveContainer = (ContainerStateBean) manager.getStateBean(this.getContainerToRemove());

      // A missing source container makes the tag do nothing instead of failing.
      if (componentsToRemoveContainer != null) {
        componentsToRemoveComponentManager = componentsToRemoveContainer.getComponents();

        if (componentsToRemoveComponentManager != null) {
          for (Object key : componentsToRemoveComponentManager.keySet()) {
            stateBean = componentsToRemoveComponentManager.getStateBean(String.valueOf(key));
            // Fetched again for each key; a null destiny container throws here on the first key,
            // and the catch below handles it.
            destinyStateBeanManager = destinyContainer.getComponents();
            if (!(stateBean instanceof ContainerStateBean) && !(stateBean instanceof DataSet)) {
              logger_.debug("removing : " + stateBean.getId() + " from " + this.getDestiny());
              // Removal goes by the bean's own getId, not by the key it was found under.
              destinyStateBeanManager.remove(stateBean.getId());
            }
          }
        }
      }

    } catch (Exception e) {
      logger_.warn("Components can't been removed " + e.getMessage());
    }
    // Always returned, so the page renders whether or not the removal succeeded.
    return EVAL_PAGE;
  }

}
