/*
 * Stand-in for the web framework's user type (com.lynxit.xweb), which no registry serves.
 */
package com.lynxit.xweb.users;

import java.io.Serializable;

public interface User extends Serializable {
}
