/*
 * Stand-in for the web framework's system group entity (com.lynxit.xweb), which no registry serves:
 * groups such as EVERYONE and LOGGED_USERS that the framework's own data holds.
 */
package com.lynxit.xweb.hibernateentities.groups;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SYSTEM")
public class SystemGroup extends Group {
}
