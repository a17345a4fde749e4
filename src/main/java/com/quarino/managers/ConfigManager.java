/*
 * Lazily loads and caches, per application, the persisted Application entity, its configuration
 * values, domain value translations and the flows, states and transitions of its workflows,
 * reading them through HibernateUtils sessions. Subclasses supply the application and bundle names
 * and must run initialize before use, because it creates the shared maps and registers the first
 * caller as the process-wide instance. Every loader follows the same pattern: read the volatile
 * field or concurrent map without locking, and on a miss take the ConfigManager class lock, check
 * again, and only then query the database and publish the result. Configuration reads can create a
 * missing entry from its dictionary default. The performance-analysis methods forward to a manager
 * that exists only while the matching configuration flag is on.
 */
package com.quarino.managers;

import com.quarino.dictionaries.DomainNormalCluster;
import com.quarino.entities.application.Application;
import com.quarino.entities.application.configurations.Config;
import com.quarino.entities.application.configurations.ConfigId;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;
import com.quarino.entities.application.domains.DomainValue;
import com.quarino.entities.application.domains.adapters.DomainClusterDictAdapter;
import com.quarino.entities.application.domains.adapters.DomainDictAdapter;
import com.quarino.entities.application.flow.Flow;
import com.quarino.entities.application.flow.State;
import com.quarino.entities.application.flow.Transition;
import com.quarino.entities.application.flow.TransitionExecutorAdapter;
import com.quarino.entities.application.logs.utils.LogConfigDict;
import com.quarino.entities.application.logs.utils.LogUtils;
import com.quarino.exception.FPMException;
import com.quarino.exception.FPMRuntimeException;
import com.quarino.hbt.extensions.StandardHibernateIdIterator;
import com.quarino.hbt.utils.HibernateUtils;
import com.quarino.managers.performance.DefaultPerformanceManager;
import com.quarino.managers.performance.PerformanceAnalysisAdapter;
import com.quarino.managers.performance.PerformanceManagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Query;
import org.hibernate.StatelessSession;

/**
 * Concrete subclasses provide getApplicationName and getBundleName. The application name is also
 * used as the Application primary key and as the application id bound in the domain lookup and
 * domain-cacheability queries.
 */
public abstract class ConfigManager {

    /**
     * Application entity loaded once by getApplication. Null means not yet loaded, and initialize
     * sets it back to null so the next call reloads it.
     */
    protected volatile Application application = null;

    /**
     * Non-updatable Config rows keyed by their code, built by getConfigurations. Updatable entries
     * are never kept here and are read from the database on each request.
     */
    protected volatile Map<String, Config> configuration = null;

    /**
     * Maps each domain code to the cacheable flag read by isDomainCacheable. True means the
     * domain's translations are served from domains; false means each lookup goes to the database.
     */
    protected volatile Map<String, Boolean> nonCacheableDomains = null;

    /**
     * Two-level translation cache: first by domain code, then by the from cluster code followed by
     * the to cluster code, holding a map from source value to target value. For example, clusters
     * EN and FR use the key ENFR.
     */
    protected volatile Map<String, Map<String, Map<String, String>>> domains = null;

    /**
     * Flows by flow id, filled by getFlow. An id that was not found is never stored, so it is
     * looked up again on the next call.
     */
    protected volatile Map<String, Flow> workflows = null;

    /**
     * States per flow id, then by state code. The inner map is created empty the first time a flow
     * is used and is then filled one state at a time.
     */
    protected volatile Map<String, Map<String, State>> workflowsStates = null;

    /**
     * Transitions per flow id, keyed by the initial state code followed by the end state code,
     * each with its executor already instantiated when it names one.
     */
    protected volatile Map<String, Map<String, Transition>> workflowsTransitions =
            null;

    /**
     * Created by getPerfomanceManager only while the performance flag is on, and dropped by
     * resetPerfomanceManager.
     */
    protected volatile PerformanceManagerAdapter performanceManager = null;

    /**
     * The first object to run initialize. Later instances keep their own caches but never replace
     * it.
     */
    protected static volatile ConfigManager instance = null;

    /**
     * Must run before any lookup, because the maps start as null and the domain, flow, state and
     * transition lookups read them without a null check. Calling it again on the same object
     * clears every cache, so application and configuration are reloaded on next use.
     */
    protected void initialize() {
        // Taken under the same class lock as the locked load steps, so a reset cannot run in the
        // middle of one of them.
        synchronized (ConfigManager.class) {
            if (instance == null) {
                instance = this;
            }
            this.application = null;
            this.configuration = null;
            this.nonCacheableDomains = new ConcurrentHashMap<String, Boolean>();
            this.domains = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();
            this.workflows = new ConcurrentHashMap<String, Flow>();
            this.workflowsStates = new ConcurrentHashMap<String, Map<String, State>>();
            this.workflowsTransitions =
                    new ConcurrentHashMap<String, Map<String, Transition>>();
        }
    }

    /**
     * A static synchronized method locks ConfigManager.class, the same monitor initialize uses, so
     * a caller waits for a registration in progress. Returns null before any subclass has
     * initialized.
     */
    public static synchronized ConfigManager getAvaliableInstance() {
        return ConfigManager.instance;
    }

    public abstract String getApplicationName();

    public abstract String getBundleName();

    // APPLICATION

    public Application getApplication(Object _session) {
        // Double-checked load. The volatile field is read without the lock; only a miss takes the
        // class lock, reads the field again and then loads the entity in its own stateless session
        // and transaction, using getApplicationName as the id.
        Application reply = null;

        reply = this.application;
        if (reply == null) {
            synchronized (ConfigManager.class) {
                reply = this.application;
                if (reply == null) {
                    StatelessSession statelessSession = null;
                    try {
                        statelessSession =
                                HibernateUtils.openStatelessSession(_session);
                        HibernateUtils.beguinTransaction(statelessSession);

                        // If no Application row has this id, the field stays null, the caller
                        // receives null and every later call repeats the query.
                        this.application =
                                HibernateUtils.getEntity(statelessSession, Application.class,
                                                                                                       getApplicationName());

                        reply = this.application;

                        HibernateUtils.commitTransaction(statelessSession);

                    } catch (Throwable e) {
                        // A load failure is rolled back and raised with its cause, and the cache
                        // stays empty so the next call tries again.
                        HibernateUtils.rollbackTransaction(statelessSession);
                        throw new FPMRuntimeException(e);
                    } finally {
                        HibernateUtils.close(statelessSession);
                    }
                }
            }
        }
        return reply;
    }

    // CONFIGURATION

    private final Map<String, Config> getConfigurations(Object _session) throws FPMException {

        // Loads only rows that are neither updatable nor deleted. Updatable rows are read one at a
        // time by getConfigValue, so values written by setConfiguration are seen at once.
        final String queryString =
            "select id from Config where " +
                                           "id.application.id=:application and updatable=:updatable and auditor.deleted=:isDeleted";

        Map<String, Config> reply = null;

        reply = this.configuration;
        if (reply == null) {
            // Resolved before the lock is taken; its id is bound as the application parameter
            // below.
            Application applicationFound = getApplication(_session);

            synchronized (ConfigManager.class) {
                reply = this.configuration;
                if (reply == null) {
                    // Filled as a local map and assigned to the field only after every row has
                    // been put, so a reader on the unlocked path never sees a partly loaded map.
                    reply = new ConcurrentHashMap<String, Config>();

                    StatelessSession statelessSession = null;
                    try {
                        statelessSession =
                                HibernateUtils.openStatelessSession(_session);
                        HibernateUtils.beguinTransaction(statelessSession);

                        Query query =
                            HibernateUtils.createQuery(statelessSession, queryString);
                        query.setString("application", applicationFound.getId());
                        query.setBoolean("updatable", false);
                        query.setBoolean("isDeleted", false);
                        query.setReadOnly(true);
                        // The query returns ids only, and the iterator turns each id into its
                        // Config entity within the same stateless session.
                        StandardHibernateIdIterator iterator =
                            HibernateUtils.getIdIterator(Config.class, statelessSession,
                                                         query);

                        Config config = null;
                        while (iterator.hasNext()) {
                            config = (Config)iterator.next();
                            // Keyed by the code alone, which is how getConfigValue looks entries
                            // up.
                            reply.put(config.getId().getCode(), config);
                        }

                        this.configuration = reply;

                        HibernateUtils.commitTransaction(statelessSession);

                    } catch (Throwable e) {

                        HibernateUtils.rollbackTransaction(statelessSession);
                        // A failure during the query or iteration, including a null application,
                        // is reported as CONFIGURATION_LOAD_FAIL and leaves the field null, so the
                        // next call tries the load again.
                        throw new FPMException(LogConfigDict.CONFIGURATION_LOAD_FAIL,
                                                          e);

                    } finally {
                        HibernateUtils.close(statelessSession);
                    }

                }
            }
        }
        return reply;
    }

    /**
     * Chooses the source by the dictionary entry. Updatable codes are read straight from the
     * database through the caller's session, using the composite ConfigId of application and code;
     * the rest come from the cached map. Returns null when the chosen source lacks the code.
     */
    private final Config getConfigValue(Application _application,
                                        Map<String, Config> _configurations,
                                        Object _session,
                                        ConfigDictAdapter _config) throws FPMException {

        Config reply = null;


        if (_config.isUpdatable()) {
            reply =
                    HibernateUtils.getEntity(_session, Config.class,
                                                                                new ConfigId(_application,
                                                                                             _config.getCode()));
        } else {
            reply = _configurations.get(_config.getCode());
        }

        return reply;

    }

    /**
     * Returns the stored value of a configuration entry and creates the entry from its dictionary
     * default when it does not exist. The first lookup runs unlocked; on a miss it is repeated
     * under the class lock, so that only one thread logs and saves the default.
     */
    public Object getConfiguration(Object _session,
                                   ConfigDictAdapter _config) throws FPMException {
        Object reply = null;
        Config config = null;
        try {
            Application applicationFound = getApplication(_session);

            Map<String, Config> configurations =
                getConfigurations(_session);

            config =
                    getConfigValue(applicationFound, configurations, _session,
                                   _config);
            if (config == null) {
                synchronized (ConfigManager.class) {
                    config =
                            getConfigValue(applicationFound, configurations, _session,
                                           _config);
                    if (config == null) {
                        // Logs CONFIGURE_DEFAULT in English with the code and default value,
                        // through the caller's session, before the row is saved.
                        LogUtils.createLog(_session, "CONFIGMANAGER",
                                                                     getBundleName(),
                                                                     new Locale("en"),
                                                                     applicationFound,
                                                                     LogConfigDict.CONFIGURE_DEFAULT,
                                                                     new Object[] {
                                                                         _config.getCode(),
                                                                         _config.getDefaultValue() },
                                                                     null);
                        StatelessSession statelessSession = null;
                        try {
                            statelessSession =
                                    HibernateUtils.openStatelessSession(_session);
                            HibernateUtils.beguinTransaction(statelessSession);

                            // The new Config is built from the dictionary entry with CONFIGMANAGER
                            // as the creating user. It is saved in its own stateless transaction,
                            // separate from the caller's.
                            config =
                                    new Config("CONFIGMANAGER", applicationFound, _config);
                            HibernateUtils.customSave(statelessSession, config,
                                                                         "CONFIGMANAGER");

                            // Only non-updatable entries go into the cached map. An updatable
                            // entry is found in the database by the next getConfigValue call.
                            if (!_config.isUpdatable()) {
                                this.configuration.put(_config.getCode(),
                                                       config);
                            }

                            HibernateUtils.commitTransaction(statelessSession);

                        } catch (Throwable e) {
                            HibernateUtils.rollbackTransaction(statelessSession);
                            // A failure while saving the default is reported as AUTOCONFIG_FAIL
                            // with the code.
                            throw new FPMException(LogConfigDict.AUTOCONFIG_FAIL,
                                                              new Object[] { _config.getCode() },
                                                              e);
                        } finally {
                            HibernateUtils.close(statelessSession);
                        }
                    }
                }
            }

            // Returns the entry's stored value as an Object; the caller casts it, as
            // getPerfomanceManager does with a Boolean.
            reply = config.getValue();

        } catch (FPMException e) {
            // An FPMException passes through with its own code. Any other failure, such as a
            // runtime error from logging or a lookup, is wrapped below as CONFIGURATION_LOAD_FAIL
            // with the code.
            throw e;
        } catch (Throwable e) {
            throw new FPMException(LogConfigDict.CONFIGURATION_LOAD_FAIL,
                                              new Object[] { _config.getCode() },
                                              e);
        }
        return reply;
    }

    /**
     * Stores a new value for an updatable entry and creates the row if it is absent. Calls for a
     * non-updatable entry return without doing anything. With _inNewTransaction the write runs in
     * its own stateless session and transaction; otherwise it uses the caller's session and leaves
     * commit and rollback to the caller.
     */
    public void setConfiguration(Object _session,
                                  ConfigDictAdapter _config,
                                  String _value, String _user,
                                  boolean _inNewTransaction) throws FPMException {
        if (_config.isUpdatable()) {
            Application applicationFound = getApplication(_session);

            synchronized (ConfigManager.class) {
                Object usedSession = null;
                try {
                    usedSession =
                            (_inNewTransaction ? HibernateUtils.openStatelessSession(_session) :
                             _session);

                    if (_inNewTransaction) {
                        HibernateUtils.beguinTransaction(usedSession);
                    }

                    Config config = null;

                    // Read through the same session that saves it below. An existing row is
                    // reused; a missing one is created from the dictionary default and then given
                    // the new value.
                    config =
                            HibernateUtils.getEntity(usedSession,
                                                                                    Config.class,
                                                                                 new ConfigId(applicationFound,
                                                                                                    _config.getCode()));
                    if (config == null) {
                        config =
                                new Config("CONFIGMANAGER", applicationFound, _config);
                    }

                    // Config.setValue reports false when it does not take the value. That is
                    // raised as CONFIGURATION_STORE_NO_UPDATE with the code, user and value, and
                    // an own transaction is rolled back first.
                    if (!config.setValue(_value)) {
                        throw new FPMException(LogConfigDict.CONFIGURATION_STORE_NO_UPDATE,
                                                          new Object[] {
                                                              _config.getCode(),
                                                              _user,
                                                              _value });
                    }

                    // Passes _user as the acting user for the save or update.
                    HibernateUtils.customSaveOrUpdate(usedSession, config,
                                                                       _user);

                    if (_inNewTransaction) {
                        HibernateUtils.commitTransaction(usedSession);
                    }

                } catch (FPMException e) {
                    if (_inNewTransaction) {
                        HibernateUtils.rollbackTransaction(usedSession);
                    }
                    throw e;
                } catch (Throwable e) {
                    if (_inNewTransaction) {
                        HibernateUtils.rollbackTransaction(usedSession);
                    }
                    // Any other failure is rolled back when the transaction is this method's own,
                    // then wrapped as CONFIGURATION_STORE_FAIL.
                    throw new FPMException(LogConfigDict.CONFIGURATION_STORE_FAIL,
                                                      e);
                } finally {
                    // Only a session opened here is closed; the caller's session stays open.
                    if (_inNewTransaction) {
                        HibernateUtils.close(usedSession);
                    }
                }
            }

        }
    }

    // DOMAINS

    private final Map<String, String> loadTranslation(Object _session,
                                                      Application _application,
                                                      String _domain,
                                                      String _fromCluster,
                                                      String _toCluster) throws FPMException {

        // Builds the full source-to-target map for one domain and cluster pair through the
        // caller's session. A pair that involves the normal cluster reads the DomainValue rows of
        // a single cluster, because the norm code itself serves as the normal value. Any other
        // pair joins two rows of the domain that share a norm code.
        Map<String, String> reply =
            new HashMap<String, String>();

        final String normalQuery =
            "select domainValue.id from DomainValue domainValue where domainValue.id.norm.id.domain.id.application.id=:applicationId and domainValue.id.norm.id.domain.id.code=:domain and domainValue.id.cluster.id.domain.id.application.id=:applicationId and domainValue.id.cluster.id.domain.id.code=:domain and domainValue.id.cluster.id.code=:cluster";

        final String valueQuery =
            "select domainValue1.id.value, domainValue2.id.value from DomainValue domainValue1, DomainValue domainValue2 where domainValue1.id.norm.id.domain.id.application.id=:applicationId and domainValue1.id.norm.id.domain.id.code=:domain and domainValue1.id.cluster.id.domain.id.application.id=:applicationId and domainValue1.id.cluster.id.domain.id.code=:domain and domainValue1.id.cluster.id.code=:cluster1 and domainValue2.id.norm.id.domain.id.application.id=:applicationId and domainValue2.id.norm.id.domain.id.code=:domain and domainValue2.id.cluster.id.domain.id.application.id=:applicationId and domainValue2.id.cluster.id.domain.id.code=:domain and domainValue2.id.cluster.id.code=:cluster2 and domainValue1.id.norm.id.code=domainValue2.id.norm.id.code";

        Query query = null;
        try {

            // If either side is the normal cluster, the single-cluster query is used, bound to
            // whichever cluster is not normal. For example, translating from NORMAL to EN binds
            // EN.
            if (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster) ||
                DomainNormalCluster.NORMAL.getCode().equals(_toCluster)) {

                query =
                        HibernateUtils.createQuery(_session, normalQuery);
                query.setString("applicationId", _application.getId());
                query.setString("domain", _domain);
                query.setString("cluster",
                                           (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster) ?
                                            _toCluster : _fromCluster));

                StandardHibernateIdIterator iterator =
                    HibernateUtils.getIdIterator(DomainValue.class,
                                                                            _session,
                                                                            query);

                DomainValue value = null;
                while (iterator.hasNext()) {
                    value = (DomainValue)iterator.next();
                    // From normal, keys are norm codes and values are the cluster's values;
                    // towards normal the direction flips. For example, a row with norm code M and
                    // value Male gives M to Male when translating from normal, and Male to M when
                    // translating to normal.
                    if (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster))
                        reply.put(value.getId().getNorm().getId().getCode(),
                                  value.getValue());
                    else
                        reply.put(value.getValue(),
                                  value.getId().getNorm().getId().getCode());

                }

            } else {

                // Two-cluster case. Each result row holds the from-cluster value, then the
                // to-cluster value for the same norm code. So norm M with Male in EN and Homme in
                // FR gives Male to Homme for EN to FR. When a source value occurs in several rows,
                // the last row read wins.
                query =
                        HibernateUtils.createQuery(_session, valueQuery);
                query.setString("applicationId", _application.getId());
                query.setString("domain", _domain);
                query.setString("cluster1", _fromCluster);
                query.setString("cluster2", _toCluster);

                for (Object[] values : (List<Object[]>)query.list()) {
                    reply.put((String)values[0],
                              (String)values[1]);
                }

            }

        } catch (Throwable e) {
            // Any query or mapping failure is reported as DOMAIN_TRANSLATION_FAIL with the domain
            // and both clusters.
            throw new FPMException(LogConfigDict.DOMAIN_TRANSLATION_FAIL,
                                              new Object[] { _domain,
                                                                _fromCluster,
                                                                _toCluster },
                                              e);
        }

        return reply;
    }

    /**
     * Looks up a single translation in the database and is used for domains that are not
     * cacheable. Its three queries follow loadTranslation's cases but filter on the source value
     * and return only the target value.
     */
    private final String databasetranslateValue(Object _session,
                                                String _domain,
                                                String _fromCluster,
                                                String _toCluster,
                                                String _fromValue) throws FPMException {

        String reply = null;

        final String directNormalQuery =
            "select domainValue.id.value from DomainValue domainValue where domainValue.id.norm.id.domain.id.application.id=:applicationId and domainValue.id.norm.id.domain.id.code=:domain and domainValue.id.cluster.id.domain.id.application.id=:applicationId and domainValue.id.cluster.id.domain.id.code=:domain and domainValue.id.cluster.id.code=:cluster and domainValue.id.norm.id.code=:fromValue";

        final String inverseNormalQuery =
            "select domainValue.id.norm.id.code from DomainValue domainValue where domainValue.id.norm.id.domain.id.application.id=:applicationId and domainValue.id.norm.id.domain.id.code=:domain and domainValue.id.cluster.id.domain.id.application.id=:applicationId and domainValue.id.cluster.id.domain.id.code=:domain and domainValue.id.cluster.id.code=:cluster and domainValue.id.value=:fromValue";

        final String transValueQuery =
            "select domainValue1.id.value from DomainValue domainValue1,DomainValue domainValue2 where domainValue1.id.norm.id.domain.id.application.id=:applicationId and domainValue1.id.norm.id.domain.id.code=:domain and domainValue1.id.cluster.id.domain.id.application.id=:applicationId and domainValue1.id.cluster.id.domain.id.code=:domain and domainValue1.id.cluster.id.code=:cluster1 and domainValue2.id.norm.id.domain.id.application.id=:applicationId and domainValue2.id.norm.id.domain.id.code=:domain and domainValue2.id.cluster.id.domain.id.application.id=:applicationId and domainValue2.id.cluster.id.domain.id.code=:domain and domainValue2.id.cluster.id.code=:cluster2 and domainValue2.id.value=:fromValue and domainValue1.id.norm.id.code=domainValue2.id.norm.id.code";

        Query query = null;
        try {

            // From normal, the query returns the cluster value whose norm code is the source
            // value, and the ternary yields _toCluster here. For example, from NORMAL to EN with M
            // returns the EN value of norm M.
            if (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster)) {
                query =
                        HibernateUtils.createQuery(_session, directNormalQuery);
                query.setString("cluster",
                                           (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster) ?
                                            _toCluster : _fromCluster));

            } else if (DomainNormalCluster.NORMAL.getCode().equals(_toCluster)) {
                // To normal, the query returns the norm code of the row whose value in
                // _fromCluster equals the source value. The ternary yields _fromCluster because
                // the first branch has already ruled out a normal source.
                query =
                        HibernateUtils.createQuery(_session, inverseNormalQuery);
                query.setString("cluster",
                                           (DomainNormalCluster.NORMAL.getCode().equals(_fromCluster) ?
                                            _toCluster : _fromCluster));

            } else {
                // Between two clusters, cluster1 is the target and cluster2 the source. This
                // matches the query, which selects domainValue1's value and filters domainValue2
                // on the source value.
                query =
                        HibernateUtils.createQuery(_session, transValueQuery);
                query.setString("cluster1", _toCluster);
                query.setString("cluster2", _fromCluster);
            }

            // The application id is bound from getApplicationName, the same key getApplication
            // uses to load the entity.
            query.setString("applicationId", getApplicationName());
            query.setString("domain", _domain);
            query.setString("fromValue", _fromValue);
            query.setReadOnly(true);
            // At most one row is read, so uniqueResult returns the first match, or null when the
            // value has no translation.
            query.setMaxResults(1);

            reply = (String)query.uniqueResult();
        } catch (Throwable e) {
            throw new FPMException(LogConfigDict.INMEDIATE_DOMAIN_TRANSLATION_FAIL,
                                              new Object[] { _fromValue,
                                                                _domain,
                                                                _fromCluster,
                                                                _toCluster },
                                              e);
        }
        return reply;
    }


    /**
     * Reads and caches whether a domain's translations may be cached. The query runs on the
     * caller's session and uses the same double-checked pattern as the other loaders.
     */
    private final boolean isDomainCacheable(Object _session, String _domain) throws FPMException {
        Boolean reply = true;

        reply = this.nonCacheableDomains.get(_domain);
        if (reply == null) {
            synchronized (ConfigManager.class) {
                reply = this.nonCacheableDomains.get(_domain);
                if (reply == null) {
                    Query domainCacheableQuery =
                        HibernateUtils.createQuery(_session, "select cacheable from Domain where id.application.id=:applicationId and id.code=:domainCode");
                    domainCacheableQuery.setReadOnly(true);
                    domainCacheableQuery.setMaxResults(1);
                    domainCacheableQuery.setString("applicationId",
                                                   getApplicationName());
                    domainCacheableQuery.setString("domainCode", _domain);
                    // A domain without a Domain row counts as cacheable, the value reply starts with.
                    reply = !Boolean.FALSE.equals(domainCacheableQuery.uniqueResult());
                    // Both outcomes are cached, so a non-cacheable domain has its flag queried
                    // once and is then always translated through databasetranslateValue.
                    this.nonCacheableDomains.put(_domain, reply);
                }
            }
        }

        return reply;
    }

    /**
     * Returns the cached translation map for one domain and cluster pair and loads it on first
     * use. The per-domain map is created and seeded with the requested pair in one locked step. A
     * later request for another pair of the same domain reaches the second block and adds only
     * that pair.
     */
    protected Map<String, String> getDomain(Object _session, String _domain,
                                            String _fromCluster,
                                            String _toCluster) throws FPMException {
        Map<String, String> reply = null;
        Map<String, Map<String, String>> domain = null;

        try {
            // Cache key for the pair: clusters EN and FR give ENFR. The reverse direction, FR to
            // EN, is the separate key FREN with its own map.
            String fromToCluster = _fromCluster + _toCluster;

            domain = this.domains.get(_domain);

            if (domain == null) {
                Application applicationFound =
                    getApplication(_session);

                synchronized (ConfigManager.class) {
                    domain = this.domains.get(_domain);
                    if (domain == null) {
                        domain =
                                new ConcurrentHashMap<String, Map<String, String>>();
                        domain.put(fromToCluster,
                                   loadTranslation(_session, applicationFound,
                                                   _domain, _fromCluster,
                                                   _toCluster));
                        // The per-domain map is published only after its first pair has loaded; if
                        // loadTranslation throws, nothing is stored for the domain.
                        this.domains.put(_domain, domain);
                    }
                }
            }

            // This misses only for a pair that has not been loaded yet for an already known
            // domain.
            reply = domain.get(fromToCluster);

            if (reply == null) {
                Application applicationFound =
                    getApplication(_session);

                synchronized (ConfigManager.class) {
                    reply = domain.get(fromToCluster);
                    if (reply == null) {
                        reply =
                                loadTranslation(_session, applicationFound, _domain,
                                                _fromCluster, _toCluster);
                        domain.put(fromToCluster, reply);
                    }
                }
            }
        } catch (FPMException e) {
            throw e;
        } catch (Throwable e) {
            throw new FPMException(LogConfigDict.DOMAIN_LOAD_FAIL,
                                              new Object[] { _domain,
                                                                _fromCluster,
                                                                _toCluster },
                                              e);
        }

        return reply;

    }

    /**
     * Overload that unwraps the dictionary entries into their codes.
     */
    protected Map<String, String> getDomain(Object _session,
                                            DomainDictAdapter _domain,
                                            DomainClusterDictAdapter _fromCluster,
                                            DomainClusterDictAdapter _toCluster) throws FPMException {
        return getDomain(_session, _domain.getCode(), _fromCluster.getCode(),
                         _toCluster.getCode());
    }

    /**
     * Translates one value, using the cached map or a direct query according to the domain's
     * cacheable flag. On either path, a value with no translation yields null rather than an
     * error.
     */
    public String translateValue(Object _session, String _domain,
                                 String _fromCluster, String _toCluster,
                                 String _fromValue) throws FPMException {
        String reply = null;
        Map<String, String> domainCache = null;

        if (isDomainCacheable(_session, _domain)) {
            domainCache =
                    getDomain(_session, _domain, _fromCluster, _toCluster);
            if (domainCache != null) {
                reply = domainCache.get(_fromValue);
            }
        } else {
            reply =
                    databasetranslateValue(_session, _domain, _fromCluster, _toCluster,
                                           _fromValue);
        }
        return reply;
    }

    public String translateValue(Object _session,
                                 DomainDictAdapter _domain,
                                 DomainClusterDictAdapter _fromCluster,
                                 DomainClusterDictAdapter _toCluster,
                                 String _fromValue) throws FPMException {
        // Unwraps the dictionary entries into codes and delegates to the string form.
        return translateValue(_session, _domain.getCode(), _fromCluster.getCode(),
                              _toCluster.getCode(), _fromValue);
    }

    /**
     * Translates a cluster value to the normal cluster, which returns its norm code.
     */
    public String getNormalValue(Object _session, String _domain,
                                 String _fromCluster,
                                 String _fromValue) throws FPMException {
        return translateValue(_session, _domain, _fromCluster,
                              DomainNormalCluster.NORMAL.getCode(),
                              _fromValue);
    }

    /**
     * Same as the string form but takes dictionary entries.
     */
    public String getNormalValue(Object _session,
                                 DomainDictAdapter _domain,
                                 DomainClusterDictAdapter _fromCluster,
                                 String _fromValue) throws FPMException {
        return translateValue(_session, _domain.getCode(), _fromCluster.getCode(),
                              DomainNormalCluster.NORMAL.getCode(),
                              _fromValue);
    }

    // FLOWS

    public Flow getFlow(Object _session, String _flowId) throws FPMException {
        // Flows are matched on both id and application id, so a flow that belongs to another
        // application is reported as FLOW_NOT_FOUND. The query runs on the caller's session, and
        // the loaded Flow is shared by every later caller.
        final String queryString =
            "from Flow where id=:id and application.id=:applicationId";
        Flow reply = null;

        try {
            reply = workflows.get(_flowId);

            if (reply == null) {

                Application applicationFound =
                    getApplication(_session);

                synchronized (ConfigManager.class) {
                    reply = workflows.get(_flowId);
                    if (reply == null) {
                        Query query =
                            HibernateUtils.createQuery(_session, queryString);
                        query.setString("id", _flowId);
                        query.setString("applicationId",
                                        applicationFound.getId());
                        reply = (Flow)query.uniqueResult();
                        // Not found is thrown inside the lock and passes through the FPMException
                        // handler unchanged; nothing is cached for the id.
                        if (reply == null) {
                            throw new FPMException(LogConfigDict.FLOW_NOT_FOUND,
                                                              new Object[] { _flowId });
                        }
                        workflows.put(_flowId, reply);
                    }
                }
            }
        } catch (FPMException e) {
            throw e;
        } catch (Throwable e) {
            // Other failures, such as more than one matching row, are wrapped as FLOW_LOAD_FAIL
            // with the id.
            throw new FPMException(LogConfigDict.FLOW_LOAD_FAIL,
                                              new Object[] { _flowId }, e);
        }

        return reply;
    }

    // STATES

    public State getState(Object _session, String _flowId, String _stateId,
                          boolean _isInitial) throws FPMException {
        // Returns a state of a flow. The flow is resolved first, so an unknown flow fails with the
        // flow's own errors. Caching takes two steps: the flow's state map is created under the
        // lock if it is absent, then a missing state is loaded and added under the lock.
        State reply = null;
        Map<String, State> states = null;

        try {
            Flow flow = getFlow(_session, _flowId);

            states = this.workflowsStates.get(flow.getId());
            if (states == null) {
                synchronized (ConfigManager.class) {
                    states = this.workflowsStates.get(flow.getId());
                    if (states == null) {
                        states = new ConcurrentHashMap<String, State>();
                        this.workflowsStates.put(flow.getId(), states);
                    }
                }
            }

            reply = states.get(_stateId);
            if (reply == null) {
                synchronized (ConfigManager.class) {

                    reply = states.get(_stateId);
                    if (reply == null) {
                        String queryString =
                            "from State where id.code=:stateId and id.flow.id=:flowId";
                        // With _isInitial the query also requires the state to be marked initial,
                        // so a state that exists but is not initial is reported as
                        // STATE_NOT_FOUND.
                        if (_isInitial)
                            queryString +=
                                    " and initial=:isInitial";
                        Query query =
                            HibernateUtils.createQuery(_session, queryString);
                        query.setString("stateId", _stateId);
                        query.setString("flowId", flow.getId());
                        if (_isInitial)
                            query.setBoolean("isInitial", true);
                        reply = (State)query.uniqueResult();
                        if (reply == null) {
                            throw new FPMException(LogConfigDict.STATE_NOT_FOUND,
                                                              new Object[] {
                                                                  flow.getId(),
                                                                  _stateId,
                                                                  _isInitial });
                        }
                        states.put(_stateId, reply);
                    }

                }
            }
        } catch (FPMException e) {
            throw e;
        } catch (Throwable e) {
            // Wrapped with the flow id, the state code and the initial flag.
            throw new FPMException(LogConfigDict.STATE_LOAD_FAIL,
                                              new Object[] { _flowId, _stateId,
                                                                _isInitial }, e);
        }

        return reply;
    }

    // TRANSITIONS

    public Transition getTransition(Object _session, String _flowId,
                                    String _initialStateId,
                                    String _endStateId) throws FPMException {

        // Transitions are found by flow and by the codes of their initial and end states. The
        // cache key joins the two codes, so A and B give AB.
        final String queryString =
            "from Transition where " +
                                   "id.flow.id=:flowId and " +
                                   "initialState.id.code=:initialStateId and " +
                                   "endState.id.code=:endStateId";

        Transition reply = null;
        Map<String, Transition> transitions = null;
        String transitionExecutorName = null;

        try {
            Flow flow = getFlow(_session, _flowId);

            transitions = this.workflowsTransitions.get(flow.getId());
            if (transitions == null) {
                synchronized (ConfigManager.class) {
                    transitions =
                            this.workflowsTransitions.get(flow.getId());
                    if (transitions == null) {
                        transitions =
                                new ConcurrentHashMap<String, Transition>();
                        this.workflowsTransitions.put(flow.getId(),
                                                      transitions);
                    }
                }
            }

            reply = transitions.get(_initialStateId + _endStateId);
            if (reply == null) {

                synchronized (ConfigManager.class) {
                    reply =
                            transitions.get(_initialStateId + _endStateId);
                    if (reply == null) {

                        Query query =
                            HibernateUtils.createQuery(_session, queryString);
                        query.setString("flowId", flow.getId());
                        query.setString("initialStateId", _initialStateId);
                        query.setString("endStateId", _endStateId);
                        reply = (Transition)query.uniqueResult();
                        if (reply == null) {
                            throw new FPMException(LogConfigDict.TRANSITION_NOT_FOUND,
                                                              new Object[] {
                                                                  _flowId,
                                                                  _initialStateId,
                                                                  _endStateId });
                        }
                        // When the transition names an executor class, that class is loaded by
                        // name and instantiated through its accessible no-argument constructor.
                        // The instance is attached before caching, so every later caller shares
                        // that one executor.
                        transitionExecutorName =
                                reply.getTransitionExecutorClass();
                        if (transitionExecutorName != null) {
                            @SuppressWarnings("unchecked")
                            Class<TransitionExecutorAdapter> transitionExecutorClass =
                                (Class<TransitionExecutorAdapter>)Class.forName(transitionExecutorName);
                            reply.setExecutor(transitionExecutorClass.newInstance());
                        }
                        transitions.put(_initialStateId + _endStateId,
                                        reply);
                    }
                }
            }

        } catch (FPMException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            // Reflection errors get their own codes, carrying the transition id and the class
            // name. By this point reply has been loaded, because a missing transition is thrown
            // earlier.
            throw new FPMException(LogConfigDict.TRANSITION_EXECUTOR_CLASS_NOT_FOUND,
                                              new Object[] {
                                                  (reply != null ?
                                                   reply.getId() :
                                                   String.valueOf(reply)),
                                                  String.valueOf(transitionExecutorName) },
                                              e);
        } catch (InstantiationException e) {
            throw new FPMException(LogConfigDict.TRANSITION_EXECUTOR_CAN_NOT_INSTANTIATE,
                                              new Object[] {
                                                  (reply != null ?
                                                   reply.getId() :
                                                   String.valueOf(reply)),
                                                  String.valueOf(transitionExecutorName) },
                                              e);
        } catch (IllegalAccessException e) {
            throw new FPMException(LogConfigDict.TRANSITION_EXECUTOR_CAN_NOT_INSTANTIATE,
                                              new Object[] {
                                                  (reply != null ?
                                                   reply.getId() :
                                                   String.valueOf(reply)),
                                                  String.valueOf(transitionExecutorName) },
                                              e);
        } catch (Throwable e) {
            // Any other failure is wrapped as TRANSITION_LOAD_FAILS with the flow id and both
            // state codes.
            throw new FPMException(LogConfigDict.TRANSITION_LOAD_FAILS,
                                              new Object[] { _flowId,
                                                                _initialStateId,
                                                                _endStateId },
                                              e);
        }

        return reply;

    }

    // PERFORMANCE MANAGER

    protected PerformanceManagerAdapter getPerfomanceManager(Object _session) throws FPMException {
        // Reads the flag through getConfiguration on every call, so switching it off takes effect
        // at once. The stored manager is then kept but not returned.
        boolean performanceManagerEnabled =
            (Boolean)getConfiguration(_session, BasicConfig.ENABLEPERFORMANCEMANAGER);
        // The manager is created lazily and only while the flag is on. With the flag off, null is
        // returned, so nothing is timed.
        if (performanceManagerEnabled && this.performanceManager == null) {
            synchronized (ConfigManager.class) {
                if (performanceManagerEnabled &&
                    this.performanceManager == null) {
                    this.performanceManager =
                            new DefaultPerformanceManager();
                }
            }
        }
        return performanceManagerEnabled ? performanceManager : null;
    }

    /**
     * Drops the current manager so that the next enabled call creates a new
     * DefaultPerformanceManager. While the flag is off, nothing is dropped.
     */
    public void resetPerfomanceManager(Object _session) throws FPMException {
        boolean performanceManagerEnabled =
            (Boolean)getConfiguration(_session, BasicConfig.ENABLEPERFORMANCEMANAGER);
        if (performanceManagerEnabled && this.performanceManager != null) {
            synchronized (ConfigManager.class) {
                if (performanceManagerEnabled &&
                    this.performanceManager != null) {
                    this.performanceManager = null;
                }
            }
        }
    }

    /**
     * Each analysis method does nothing while the flag is off, so callers need no check of their
     * own.
     */
    public void resetAnalysis(Object _session, String _analysis) throws FPMException {
        PerformanceManagerAdapter performanceManager =
            getPerfomanceManager(_session);
        if (performanceManager != null) {
            performanceManager.resetAnalysis(_analysis);
        }
    }

    /**
     * Starts the named analysis in the current manager, creating the manager first if the flag has
     * just been turned on.
     */
    public void startAnalysis(Object _session, String _analysis) throws FPMException {
        PerformanceManagerAdapter performanceManager =
            getPerfomanceManager(_session);
        if (performanceManager != null) {
            performanceManager.startAnalysis(_analysis);
        }
    }

    /**
     * Ends the named analysis in the manager that getPerfomanceManager returns.
     */
    public void endAnalysis(Object _session, String _analysis) throws FPMException {
        PerformanceManagerAdapter performanceManager =
            getPerfomanceManager(_session);
        if (performanceManager != null) {
            performanceManager.endAnalysis(_analysis);
        }
    }

    /**
     * Writes the manager's toString to standard output. The returned value is the null that reply
     * starts with, so the results appear only in that output.
     */
    public PerformanceAnalysisAdapter getAnalysisResults(Object _session) throws FPMException {
        PerformanceAnalysisAdapter reply = null;
        PerformanceManagerAdapter performanceManager =
            getPerfomanceManager(_session);
        if (performanceManager != null) {
            System.out.println(performanceManager.toString());
        }
        return reply;
    }
}
