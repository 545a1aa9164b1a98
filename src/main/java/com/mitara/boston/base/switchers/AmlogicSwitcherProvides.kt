/*
 * Runtime-retained javax.inject qualifier that tells apart injected bindings sharing a type.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AmlogicSwitcherProvides
