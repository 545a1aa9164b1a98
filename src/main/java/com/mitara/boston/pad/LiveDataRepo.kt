/*
 * Holds state shared across the app: a buffered channel of JalneNixState changes and two LiveData
 * holders that are created lazily.
 */
package com.mitara.boston.pad

import androidx.lifecycle.MutableLiveData
import com.mitara.boston.base.switchers.JalneNixState
import kotlinx.coroutines.channels.Channel

object LiveDataRepo {

    /**
     * EasyCast状态变化
     */
    val jalneNixStateChannel = Channel<JalneNixState>(Channel.BUFFERED)

    /** App和手机的配对状态 */
    val connectionStateData: MutableLiveData<ConnectionState> by lazy {
        // Starts empty, so observers get nothing until a value is set or posted.
        MutableLiveData<ConnectionState>()
    }
    /** 手机热点信息 */
    val wifiInfoData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
}
