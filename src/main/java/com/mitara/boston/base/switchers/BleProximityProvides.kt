/*
 * Runtime qualifier that tells apart bindings marked with BleProximityProvides.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@Retention(RUNTIME)
@Qualifier
annotation class BleProximityProvides
