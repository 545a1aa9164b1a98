/*
 * Dagger module whose unscoped provider builds a fresh android.os.UpdateEngine for each injection
 * request.
 */
package com.mitara.boston.pad.ota.service

import android.os.UpdateEngine

import dagger.Module
import dagger.Provides

@Module
object UpdateEngineModule {

    @Provides
    fun providerUpdateEngine(): UpdateEngine {
        return UpdateEngine()
    }
}
