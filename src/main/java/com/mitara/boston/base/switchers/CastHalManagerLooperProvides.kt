package com.mitara.boston.base.switchers

import javax.inject.Qualifier

/**
 * 依赖注入用于提供依托 CastHalManagerLooper 的类实例
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CastHalManagerLooperProvides
