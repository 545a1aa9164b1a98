/*
 * Declares a runtime-retained qualifier that distinguishes one injected binding from same-typed
 * ones.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class PowerKeyEventSourceProvides
