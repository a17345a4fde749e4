package com.quarino.entities.application.flow.operations;

/**
 * This interface defines all the methods that has to be implemented by each class which can implement the operableAdapter.
 */
public interface OperableAdapter {

    /**
     * This method returns the record id.
     * 
     * @return a {@link Long} value.
     */
    public long getId();


    /**
     * This method sets the record id.
     * 
     * @param id a {@link Long} value.
     */
    public void setId(long id);


    /**
     * This method returns the operation status that contains the current state and all the transition messages.
     * 
     * @return a {@link OperationStatus} instance.
     */
    public OperationStatus getOperationStatus();


    /**
     * This method sets the operation status that contains the current state and all the transition messages.
     * 
     * @param operationStatus a {@link OperationStatus} instance.
     */
    public void setOperationStatus(OperationStatus operationStatus);

}
