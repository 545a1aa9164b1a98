/*
 * Declares a runtime-kept injection qualifier naming one binding among several same-typed.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ScreenOffTimerProvides
