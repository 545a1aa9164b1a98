/*
 * Declares a runtime-retained injection qualifier to tell apart same-typed bindings.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class EnableJalneNixOnDefaultSettingProvides
