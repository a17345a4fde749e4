/*
 * Database-free check of the equality rules of the domain key classes. A DomainValueId equals
 * itself and a key built from the same norm, cluster and code, and no populated key equals one
 * from a default constructor.
 */
package com.quarino.entities.application.domains;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.quarino.entities.application.Application;

public class DomainIdsTest {

	@Test
	public void valueKeysEqualThemselvesAndKeysOnTheSameNormAndCluster() {
		Domain domain = new Domain("u", new Application("APP", "app"), "D");
		DomainNorm norm = new DomainNorm("u", domain, "N", "norm");
		DomainCluster cluster = new DomainCluster("u", domain, "C", "cluster");
		DomainValueId id = new DomainValueId(norm, cluster, "v");
		assertTrue(id.equals(id) && id.equals(new DomainValueId(norm, cluster, "v")));
		// keys made by the default constructors are unequal to populated ones
		assertFalse(id.equals(new DomainValueId()));
		// The empty keys are the argument here, so each populated key's equals is tested against a
		// key with null parts.
		assertFalse(norm.getId().equals(new DomainNormId()));
		assertFalse(cluster.getId().equals(new DomainClusterId()));
	}
}
