/*
 * Runtime-retained injection qualifier that selects one of several same-typed bindings.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Retention(AnnotationRetention.RUNTIME)
@Qualifier
annotation class WifiSwitcherProvides
