/*
 * Declares a runtime-retained injection qualifier that separates bindings sharing one type.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class KeyboardStateSourceProvides
