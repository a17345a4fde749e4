package com.quarino.entities.application.domains.adapters;

/**
 * This class is an adapter to implement when you want to create a domain cluster dict.
 */
public interface DomainClusterDictAdapter {

    /**
     * This method gets a code for the cluster.
     *
     * @return {@link String}
     */
    public String getCode();


    /**
     * This method gets a name for the cluster.
     *
     * @return {@link String}
     */
    public String getName();

}
