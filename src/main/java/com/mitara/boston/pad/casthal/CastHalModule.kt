/*
 * Supplies two Dagger singletons for the cast HAL: a Looper on a started HandlerThread, and a
 * CastHalWrapper built on that looper from a CasthalManager and the mixed-mode switcher.
 */
package com.mitara.boston.pad.casthal

import android.casthal.CasthalManager
import android.content.Context
import android.os.HandlerThread
import android.os.Looper
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.switchers.CastHalManagerLooperProvides
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.MixedModeSettingProvides
import com.mitara.boston.base.switchers.Switcher
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import timber.log.Timber

@Module
object CastHalModule {
    @Provides
    @Singleton
    fun provideCastHalWrapper(
        @ApplicationContext context: Context,
        @MixedModeSettingProvides
        mixedMode: Switcher<DoubleState>,
        @CastHalManagerLooperProvides
        looper: Looper
    ): CastHalWrapper {
        Timber.i("new castHalWrapper looper: $looper")
        // The same looper goes to both the CasthalManager and the wrapper, so their work runs on
        // one thread.
        return CastHalWrapper(CasthalManager(context, looper), mixedMode, looper)
    }

    /**
     * 单例的 CasthalManager Looper，运行在独立的 HandlerThread 上，供所有调用方复用。
     */
    @CastHalManagerLooperProvides
    @Provides
    @Singleton
    fun provideCastHalLooper(): Looper {
        Timber.d("provideCastHalLooper new one")
        // start must run before looper is read, because a HandlerThread only has a looper once it
        // is running.
        return HandlerThread("BostonCasthalManager").apply {
            start()
        }.looper
    }
}
