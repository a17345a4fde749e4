package com.quarino.entities.application.flow.adapters;

/**
 * This class is an adapter to implement when you want to create a states dict.
 */
public interface StatesDictAdapter {

    /**
     * This method gets a code for the state.
     *
     * @return {@link String}
     */
    public String getId();


    /**
     * This method gets a name for the state.
     *
     * @return {@link String}
     */
    public String getName();


    /**
     * This method gets a description for the state.
     *
     * @return {@link String}
     */
    public String getDescription();


    /**
     * This method returns "is the state initial?"
     *
     * @return {@link Boolean}
     */
    public boolean isInitial();


    /**
     * This method returns "is the state an end state?"
     *
     * @return {@link Boolean}
     */
    public boolean isEnd();

}
