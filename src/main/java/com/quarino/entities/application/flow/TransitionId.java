package com.quarino.entities.application.flow;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

/**
 * This class implements the transition id.
 */
@Embeddable
public class TransitionId implements Serializable {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = -7911967174303062508L;

    private Flow flow = null;

    private String code = null;


    /**
     * Constructor without arguments.
     */
    public TransitionId() {
        this(null, null);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     */
    public TransitionId(Flow _flow, String _code) {
        flow = _flow;
        code = _code;
    }


    /**
     * This method returns the transition flow.
     * 
     * @return a {@link Flow} value.
     */
    @ManyToOne (
        targetEntity = Flow.class, fetch = FetchType.EAGER)
    @ForeignKey (
        name = "FK_TRANSITION_FLOW")
    @JoinColumn (
        name = "FKFLOW", nullable = false, updatable = false)
    public Flow getFlow() {
        return flow;
    }


    /**
     * This method sets the transition flow.
     * 
     * @param _flow a {@link Flow} value.
     */
    public void setFlow(Flow _flow) {
        flow = _flow;
    }


    /**
     * This method returns the transition code.
     * 
     * @return a {@link String} value.
     */
    @Column (
        name = "CODE", length = 16, nullable = false, updatable = false)
    public String getCode() {
        return code;
    }


    /**
     * This method sets the transition code.
     * 
     * @param code a {@link String} value.
     */
    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Define a rule to check when {@link TransitionId} are equals.
     * 
     * @return a {@link Boolean} value.
     */
    @Override
    public boolean equals(Object obj) {
        boolean reply = false;

        TransitionId compared = null;
        if (obj instanceof TransitionId) {
            compared = (TransitionId) obj;
            // Flow and code are compared with their own equals methods, so Flow's equality decides
            // whether two ids match.
            if (getFlow() != null && getCode() != null)
                if (getFlow().equals(compared.getFlow()) && getCode().equals(compared.getCode()))
                    reply = true;
        }

        return reply;
    }


    /**
     * Override of default hash code method.
     * 
     * @return a non null {@link Integer} value.
     */
    @Override
    public int hashCode() {
        int reply = 0;

        // The hash is the product of the two parts' hashes, with 1 standing in for a null part.
        // For example, flow hash 3 and code hash 5 give 15, and a null flow with code hash 5 gives
        // 5. The product may wrap around the int range, and any part hashing to 0 makes the whole
        // hash 0.
        reply = getFlow() != null ? getFlow().hashCode() : 1;
        reply *= getCode() != null ? getCode().hashCode() : 1;

        return reply;
    }
}
