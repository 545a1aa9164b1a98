/*
 * Declares two hooks, action and finish, for one update state.
 */
package com.mitara.boston.base.ota.state

interface UpdateState{
    fun action()
    fun finish()
}
