/*
 * Stand-in for the web framework's user group entity (com.lynxit.xweb), which no registry serves.
 */
package com.lynxit.xweb.hibernateentities.groups;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("USER")
public class UserGroup extends Group {
}
