package com.quarino.entities.application.flow.adapters;

/**
 * This class is an adapter to implement when you want to create a flows dict.
 */
public interface FlowsDictAdapter {

    /**
     * This method gets a code for the flow.
     *
     * @return {@link String}
     */
    public String getId();


    /**
     * This method gets a name for the flow.
     *
     * @return {@link String}
     */
    public String getName();


    /**
     * This method gets a description for the flow.
     *
     * @return {@link String}
     */
    public String getDescription();

}
