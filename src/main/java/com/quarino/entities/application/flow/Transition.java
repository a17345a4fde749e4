package com.quarino.entities.application.flow;

import com.quarino.entities.InsertAuditor;
import com.quarino.entities.InsertableAdapter;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * This class model a transition between two states.
 */
@Entity
@Table (name = "TB_TRANSITIONS")
@org.hibernate.annotations.Table (
    appliesTo = "TB_TRANSITIONS",
    indexes = {
               @Index (
                   name = "IDX_TRANSITION_FKFLOW", columnNames = {"FKFLOW"}),
               @Index (
                   name = "IDX_TRANSITION_CODE", columnNames = {"CODE"})})
public final class Transition implements InsertableAdapter {

    /**
     * Default static serial version UID.
     */
    private static final long serialVersionUID = -2272297041165751164L;

    private TransitionId id = null;

    private String name = null;

    private String description = null;

    // Both states are fetched eagerly, so loading a transition also loads its initial and end
    // states.
    private State initialState = null;

    private State endState = null;

    private String transitionMessageKey = null;

    // Only the executor's class name is stored; the executor instance itself lives in the
    // transient field below.
    private String transitionExecutorClass = null;

    private InsertAuditor auditor = null;


    /**
     * Constructor without arguments.
     */
    public Transition() {
        // Every constructor passes through the full one, so even a bare instance gets a
        // TransitionId with null flow and code and an InsertAuditor built with a null user, never
        // a null id or auditor.
        this(null, null, null, null, null, null, null, null, null);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     * @param _name a {@link String} value.
     * @param _endState a {@link State} value.
     */
    public Transition(Flow _flow, String _code, String _name, State _endState, String _user) {
        // No initial state is given here, which the nullable initial-state join columns allow; the
        // end state maps to non-null columns.
        this(_flow, _code, _name, null, null, _endState, null, null, _user);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     * @param _name a {@link String} value.
     * @param _initialState a {@link State} value.
     * @param _endState a {@link State} value.
     */
    public Transition(Flow _flow, String _code, String _name, State _initialState, State _endState, String _user) {
        this(_flow, _code, _name, null, _initialState, _endState, null, null, _user);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     * @param _name a {@link String} value.
     * @param _description a {@link String} value.
     * @param _initialState a {@link State} value.
     * @param _endState a {@link State} value.
     */
    public Transition(Flow _flow, String _code, String _name, String _description, State _initialState, State _endState, String _user) {
        this(_flow, _code, _name, _description, _initialState, _endState, null, null, _user);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     * @param _name a {@link String} value.
     * @param _description a {@link String} value.
     * @param _initialState a {@link State} value.
     * @param _endState a {@link State} value.
     * @param _transitionExecutorClass a {@link String} value.
     */
    public Transition(Flow _flow, String _code, String _name, String _description, State _initialState, State _endState, String _transitionExecutorClass, String _user) {
        this(_flow, _code, _name, _description, _initialState, _endState, _transitionExecutorClass, null, _user);
    }


    /**
     * Constructor with main parameters.
     * 
     * @param _flow a {@link Flow} value.
     * @param _code a {@link String} value.
     * @param _name a {@link String} value.
     * @param _description a {@link String} value.
     * @param _initialState a {@link State} value.
     * @param _endState a {@link State} value.
     * @param _transitionExecutorClass a {@link String} value.
     * @param _transitionMessageKey a {@link String} value.
     */
    public Transition(Flow _flow, String _code, String _name, String _description, State _initialState, State _endState, String _transitionExecutorClass, String _transitionMessageKey, String _user) {

        // Flow and code together form the key; both columns are mapped as not updatable, so
        // changing them on a persisted transition is not written back.
        id = new TransitionId(_flow, _code);
        // NAME holds at most 64 characters and may not be null; DESCRIPTION, the message key and
        // the executor class name allow up to 128 characters and may be null.
        name = _name;
        description = _description;
        initialState = _initialState;
        endState = _endState;
        transitionExecutorClass = _transitionExecutorClass;
        transitionMessageKey = _transitionMessageKey;
        auditor = new InsertAuditor(_user);
    }


    /**
     * This method returns the transition id.
     * 
     * @return a {@link TransitionId} value.
     */
    @EmbeddedId
    public TransitionId getId() {
        return id;
    }


    /**
     * This method sets the transition id.
     * 
     * @param id a {@link TransitionId} value.
     */
    public void setId(TransitionId id) {
        this.id = id;
    }


    /**
     * This method returns the name that will be displayed to users.
     * 
     * @return a {@link String} value.
     */
    @Column (
        name = "NAME", length = 64, nullable = false)
    public String getName() {
        return name;
    }


    /**
     * This method sets the name that will be displayed to users.
     * 
     * @param _name a {@link String} value.
     */
    public void setName(String _name) {
        name = _name;
    }


    /**
     * This method returns the transition description.
     * 
     * @return a {@link String} value.
     */
    @Column (
        name = "DESCRIPTION", length = 128, nullable = true)
    public String getDescription() {
        return description;
    }


    /**
     * This method sets the transition description.
     * 
     * @param description a {@link String} value.
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * This method returns the transition's initial state.
     * 
     * @return a {@link State} value.
     */
    @ManyToOne (
        targetEntity = State.class, fetch = FetchType.EAGER)
    @ForeignKey (
        name = "FK_TRANSITION_INITSTATE")
    @JoinColumns ( {
                   // Both columns reference the State key (FKFLOW, CODE) and may be null, so a
                   // transition can be stored with no initial state. Because FKINITIALSTATEFLOW is
                   // separate from this transition's own FKFLOW, the mapping does not force the
                   // initial state into the same flow.
                   @JoinColumn (
                       name = "FKINITIALSTATEFLOW", referencedColumnName = "FKFLOW", nullable = true),
                   @JoinColumn (
                       name = "FKINITIALSTATE", referencedColumnName = "CODE", nullable = true)})
    public State getInitialState() {
        return initialState;
    }


    /**
     * This method sets the transition's initial state.
     * 
     * @param _initialState a {@link State} value.
     */
    public void setInitialState(State _initialState) {
        initialState = _initialState;
    }


    /**
     * This method returns the transition's end state.
     * 
     * @return a {@link State} value.
     */
    @ManyToOne (
        targetEntity = State.class, fetch = FetchType.EAGER)
    @ForeignKey (
        name = "FK_TRANSITION_ENDSTATE")
    @JoinColumns ( {
                   // Unlike the initial state, both end-state columns are required, so a
                   // transition with a null end state cannot be persisted.
                   @JoinColumn (
                       name = "FKENDSTATEFLOW", referencedColumnName = "FKFLOW", nullable = false),
                   @JoinColumn (
                       name = "FKENDSTATE", referencedColumnName = "CODE", nullable = false)})
    public State getEndState() {
        return endState;
    }


    /**
     * This method sets the transition's end state.
     * 
     * @param _endState a {@link State} value.
     */
    public void setEndState(State _endState) {
        endState = _endState;
    }


    /**
     * This method returns the Transition message key.
     * 
     * @return a {@link String} value.
     */
    @Column (
        name = "TRANSITIONMESSAGE", length = 128, nullable = true)
    public String getTransitionMessageKey() {
        return transitionMessageKey;
    }


    /**
     * This method sets the Transition message key.
     * 
     * @param _message a {@link String} value.
     */
    public void setTransitionMessageKey(String _message) {
        transitionMessageKey = _message;
    }


    /**
     * This method returns the transition executor class name.
     * 
     * @return a {@link String} value.
     */
    @Column (
        name = "TRANSITIONEXECLASS", length = 128, nullable = true)
    public String getTransitionExecutorClass() {
        return transitionExecutorClass;
    }


    /**
     * This method sets the transition executor class name.
     * 
     * @param _executorClass a {@link String} value.
     */
    public void setTransitionExecutorClass(String _executorClass) {
        transitionExecutorClass = _executorClass;
    }


    /**
     * This method returns the InsertAuditor instance.
     * 
     * @return a {@link InsertAuditor} value.
     */
    @Embedded
    public InsertAuditor getAuditor() {
        return auditor;
    }


    /**
     * This method sets the InsertAuditor instance.
     * 
     * @param _auditor a {@link InsertAuditor} value.
     */
    public void setAuditor(InsertAuditor _auditor) {
        auditor = _auditor;
    }

    // Mapping is read from the getters, since the id annotation sits on getId. The @Transient on
    // getExecutor is what keeps this field out of the table. A loaded transition has a null
    // executor until setExecutor is called.
    @Transient
    private TransitionExecutorAdapter executor = null;


    /**
     * This method returns the a class implementing {@link TransitionExecutorAdapter} interface. This is not persistent.
     * 
     * @return a {@link TransitionExecutorAdapter} value.
     */
    @Transient
    public TransitionExecutorAdapter getExecutor() {
        return executor;
    }


    /**
     * This method sets the a class implementing {@link TransitionExecutorAdapter} interface.
     * 
     * @param executor a {@link TransitionExecutorAdapter} value.
     */
    public void setExecutor(TransitionExecutorAdapter executor) {
        this.executor = executor;
    }
}
