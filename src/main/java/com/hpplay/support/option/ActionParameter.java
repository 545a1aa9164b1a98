/*
 * Carries an action code and its arguments to ISupport.performAction.
 */
package com.hpplay.support.option;

public class ActionParameter {

    /**
     * 参照<b>Action</b>
     */
    public int action;

    /**
     * 参照<b>Action</b>
     */
    public Object[] values;
}
