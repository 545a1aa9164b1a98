/*
 * Runtime-retained injection qualifier that tells same-typed bindings apart.
 */
package com.mitara.boston.base.switchers

import javax.inject.Qualifier

@Retention(AnnotationRetention.RUNTIME)
@Qualifier
annotation class TurnOnBackLightSettingProvides
