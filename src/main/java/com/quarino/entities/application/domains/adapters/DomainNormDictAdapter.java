package com.quarino.entities.application.domains.adapters;

/**
 * This class is an adapter to implement when you want to create a domain norm dict.
 */
public interface DomainNormDictAdapter {

    /**
     * This method returns "which is the domain norm code?"
     *
     * @return a {@link String} value.
     */
    public String getCode();


    /**
     * This method returns "which is the domain norm description?"
     *
     * @return a {@link String} value.
     */
    public String getDescription();
}
