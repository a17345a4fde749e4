package com.quarino.entities.application.domains.adapters;

/**
 * This class is an adapter to implement when you want to create a domain value dict.
 */
public interface DomainValueDictAdapter {

    /**
     * This method returns which is the domain norm code.
     *
     * @return a {@link String} value.
     */
    public String getNormalCode();


    /**
     * This method returns which is the domain value.
     *
     * @return a {@link String} value.
     */
    public String getValue();

}
