/*
 * Stand-in for the web framework's module type entity (com.lynxit.xweb), which no registry serves.
 * Its rows (4 is CUSTOM) belong to the framework's own data.
 */
package com.lynxit.xweb.modules.hibernateentities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "XWEB_MODULE_TYPES")
public class ModuleType {
	@Id
	private Integer id;
}
