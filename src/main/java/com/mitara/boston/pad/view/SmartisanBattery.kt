/*
 * A battery indicator that picks a level drawable by name, a low or normal top image, and a
 * charging dot. Both setters switch to the main thread, so any coroutine may call them.
 */
package com.mitara.boston.pad.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mitara.boston.pad.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmartisanBattery(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object {
        private const val BATTERY_LOW = 10
        private const val COLORED_PREFIX = "battery_darwin_only"
    }

    private var chargeLevelText = -1
    private var batteryCharging = false

    suspend fun setBatteryLevel(level: Int) = withContext(Dispatchers.Main) {
        // Unchanged levels are skipped, and levels below 1 are stored as 1 so the drawable name
        // always carries a positive number.
        if (chargeLevelText != level) {
            chargeLevelText = if (level < 1) 1 else level
            val levelView: ImageView = findViewById(R.id.battery_level)
            levelView.setBackgroundResource(getBatteryTextDrawableResId())
            val imageView: ImageView = findViewById(R.id.battery_top)
            // The raw level decides here: 10 or lower shows the low top image, and 11 shows the
            // normal one.
            imageView.setBackgroundResource(if (level > BATTERY_LOW) R.drawable.battery_top else R.drawable.battery_top_low)
        }
    }

    suspend fun setChargingState(charging: Boolean) = withContext(Dispatchers.Main) {
        batteryCharging = charging
        val imageView: ImageView = findViewById(R.id.battery_dot)
        imageView.setVisibility(if (charging) View.VISIBLE else View.GONE)
    }

    private fun getBatteryTextDrawableResId(): Int {
        // A level of 57 looks up battery_darwin_only_57. getIdentifier returns 0 when no such
        // drawable exists, so the 50 image is used instead.
        val batteryDrawableName = String.format("%s_%s", COLORED_PREFIX, chargeLevelText)
        val res = context.resources
        var id = res.getIdentifier(batteryDrawableName, "drawable", context.packageName)
        if (id == 0) {
            id = R.drawable.battery_darwin_only_50
        }
        return id
    }
}
