/*
 * Declares a runtime-retained injection qualifier to select a specific same-typed binding.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ShutdownTimerProvides
