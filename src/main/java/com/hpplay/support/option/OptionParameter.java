/*
 * Carries an option code and values to ISupport.setOption or getOption.
 */
package com.hpplay.support.option;

public class OptionParameter {

    /**
     * 参照<b>Option</b>
     */
    public int option;

    /**
     * 参照<b>Option</b>
     */
    public Object[] values;
}
