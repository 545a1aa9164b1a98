/*
 * javax.inject qualifier that tells apart bindings annotated with
 * DpConnectivityStateSourceProvides.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier annotation class DpConnectivityStateSourceProvides
