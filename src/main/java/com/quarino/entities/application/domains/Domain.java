/*
 * JPA entity for table TB_DOMAINS, keyed by an embedded DomainId made from an Application and a
 * code. Every constructor runs through the four-argument one, which builds the id, sets the name
 * and creates an UpdateAuditor for the given user. The dictionary-entry constructor then
 * overwrites the three flags. Mapping annotations sit on the getters, so the persistence provider
 * reads and writes state through these getters and setters. The normals and clusters lists are the
 * inverse side of relations owned by the domain field inside DomainNormId and DomainClusterId.
 */
package com.quarino.entities.application.domains;

import com.quarino.entities.UpdatableAdapter;
import com.quarino.entities.UpdateAuditor;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.domains.adapters.DomainDictAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "TB_DOMAINS")
public class Domain implements UpdatableAdapter {
	private static final long serialVersionUID = -5379522424433900865L;
	private DomainId id = null;
	private String name = null;
	private boolean deletable = true;
	private boolean updatable = true;
	private boolean cacheable = true;
	private int version = 0;
	private UpdateAuditor auditor = null;
	private List<DomainNorm> normals = new ArrayList<DomainNorm>();
	private List<DomainCluster> clusters = new ArrayList<DomainCluster>();

	/**
	 * default costructor
	 */
	public Domain() {
		// Nulls are passed for user, application, code and name, but the chained constructor still
		// creates an id object and an auditor object.
		this(null, null, null, null);
	}

	/**
	 * dual constructor
	 * 
	 * @param _user
	 * @param _application
	 * @param _code
	 */
	public Domain(String _user, Application _application, String _code) {
		this(_user, _application, _code, null);
	}

	/**
	 * constructor from a domain dictionary entry
	 * 
	 * @param _user
	 * @param _application
	 * @param _domain
	 */
	public Domain(String _user, Application _application, DomainDictAdapter _domain) {
		// _domain must not be null; its code and name go into the id and name first, then its
		// flags replace the true defaults.
		this(_user, _application, _domain.getCode(), _domain.getName());
		this.deletable = _domain.isDeletable();
		this.updatable = _domain.isUpdatable();
		this.cacheable = _domain.isCacheable();
	}

	/**
	 * specific constructor
	 * 
	 * @param _user
	 * @param _application
	 * @param _code
	 * @param _name
	 */
	public Domain(String _user, Application _application, String _code, String _name) {
		this.id = new DomainId(_application, _code);
		this.name = _name;
		this.auditor = new UpdateAuditor(_user);
	}

	@EmbeddedId
	public DomainId getId() {
		return id;
	}

	public void setId(DomainId id) {
		this.id = id;
	}

	@Column(name = "NAME", nullable = true, length = 64)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "ISDELETABLE", nullable = false)
	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	@Column(name = "ISUPDATABLE", nullable = false)
	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	@Column(name = "ISCACHEABLE", nullable = false)
	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	/**
	 * The provider increments this on each update and rejects an update made from a stale copy
	 * whose version no longer matches the row.
	 */
	@Version
	@Column(name = "VERSION", nullable = false)
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Embedded
	public UpdateAuditor getAuditor() {
		return auditor;
	}

	public void setAuditor(UpdateAuditor auditor) {
		this.auditor = auditor;
	}

	/**
	 * mappedBy "id.domain" puts the foreign key on DomainNorm's key, so adding to this list alone
	 * stores no link. Lazy loading defers the query to first access, which needs an open
	 * persistence context.
	 */
	@OneToMany(targetEntity = DomainNorm.class, mappedBy = "id.domain", fetch = FetchType.LAZY)
	@OrderBy(value = "description")
	public List<DomainNorm> getNormals() {
		return normals;
	}

	/**
	 * New instances start with an empty list from the field initialiser; a setter call replaces
	 * the list reference.
	 */
	public void setNormals(List<DomainNorm> normals) {
		this.normals = normals;
	}

	@OneToMany(targetEntity = DomainCluster.class, mappedBy = "id.domain", fetch = FetchType.LAZY)
	@OrderBy(value = "name")
	public List<DomainCluster> getClusters() {
		return clusters;
	}

	public void setClusters(List<DomainCluster> clusters) {
		this.clusters = clusters;
	}
}
