package com.quarino.entities.application.domains.adapters;

/**
 * This interface is an adapter to implement when you want to create a domain dict.
 */
public interface DomainDictAdapter {

    /**
     * This method gets the code that identify the domain value.
     *
     * @return the value code.
     */
    String getCode();


    /**
     * This method gets the displayed value.
     *
     * @return the value displayed.
     */
    String getName();


    /**
     * This method returns "is the domain value deletable?"
     *
     * @return a boolean value.
     */
    boolean isDeletable();


    /**
     * This method returns "is the domain value updatable?"
     *
     * @return a boolean value.
     */
    boolean isUpdatable();


    /**
     * This method returns "is the domain value cacheable?"
     *
     * @return a boolean value.
     */
    boolean isCacheable();
}
