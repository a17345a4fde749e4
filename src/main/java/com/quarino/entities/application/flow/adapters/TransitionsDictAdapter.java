package com.quarino.entities.application.flow.adapters;

import com.quarino.entities.application.logs.utils.LogDictAdapter;

/**
 * This class is an adapter to implement when you want to create a transitions dict.
 */
public interface TransitionsDictAdapter {

    /**
     * This method gets a code for the transition.
     *
     * @return {@link String}
     */
    public String getId();


    /**
     * This method gets a name for the transition.
     *
     * @return {@link String}
     */
    public String getName();


    /**
     * This method gets a description for the transition.
     *
     * @return {@link String}
     */
    public String getDescription();


    /**
     * This method gets the initial state of the transition.
     *
     * @return a new instance of {@link StatesDictAdapter}
     */
    public StatesDictAdapter getInitialState();


    /**
     * This method gets the end state of the transition.
     *
     * @return a new instance of {@link StatesDictAdapter}
     */
    public StatesDictAdapter getEndState();


    /**
     * This method gets the message log of the transition.
     *
     * @return a new instance of {@link LogDictAdapter}
     */
    public LogDictAdapter getMessageLog();

}
