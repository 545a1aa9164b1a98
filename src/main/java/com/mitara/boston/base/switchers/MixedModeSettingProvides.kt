/*
 * Declares a qualifier, kept at runtime, for picking among same-typed injected bindings.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MixedModeSettingProvides
