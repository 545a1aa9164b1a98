/*
 * Injection qualifier, kept at runtime, that tells same-typed bindings apart.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class TouchOrKeyboardEventSourceProvides
