/*
 * Shows one cast session full screen. The session key from the fragment arguments is bound to a
 * SurfaceView built in onViewCreated, and surface callbacks forward the surface, its container
 * layout and its geometry to the JalneNix sink under that key. onCreate captures the real display
 * size first, which setSurfaceProp later reports as the screen size. currentSession is the shared
 * state that every callback checks, through isSameSession, before acting. A close button
 * disconnects the session.
 */
package com.mitara.boston.pad.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.jalnenix.sink.JalneNix
import com.mitara.boston.pad.R
import com.mitara.boston.pad.cast.CastSessionInfo
import com.mitara.boston.pad.cast.JalneNixController
import com.mitara.boston.pad.util.Constants.KEY_SESSION
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import javax.inject.Inject

@AndroidEntryPoint
class CastFragment : Hilt_CastFragment() {
    @Inject
    lateinit var jalneNixController: JalneNixController

    /**
     * The full physical display size, including system bar areas, is filled in onCreate before any
     * surface callback can run.
     */
    private lateinit var displaySize: Point
    /**
     * Stays null until createDisplayInfo runs, and while it is null every surface callback does
     * nothing.
     */
    private var currentSession: CastSessionInfo? = null

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // Sends the surface and its layout to the sink, while the surface size follows later
            // from surfaceChanged.
            currentSession?.takeIf { it.isSameSession(holder) }?.let { session ->
                Timber.d("surfaceCreated %s", session.sessionKey)
                jalneNixController.jalneNix.setSurface(session.sessionKey, holder.surface)
                jalneNixController.jalneNix.setSurfaceLayout(session.sessionKey, session.surfaceLayout)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            holder?.let { h ->
                currentSession?.takeIf { it.isSameSession(h) }?.let {
                    Timber.d("surfaceChanged %s %d, %d", it.sessionKey, width, height)
                    // Sizes are stored on the session first because setSurfaceProp reads them from
                    // there: a 1920 by 1080 surface is reported as exactly those values.
                    it.surfaceWidth = width
                    it.surfaceHeight = height
                    setSurfaceProp(it)
                }
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            Timber.d("surfaceDestroyed()")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("onCreate")
        val manager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        displaySize = Point()
        // getRealSize does not subtract the status or navigation bars, which matches the immersive
        // layout applied in onResume.
        manager.defaultDisplay.getRealSize(displaySize)
    }

    override fun onResume() {
        super.onResume()
        // The flags are reapplied on every resume, so the bars are hidden again each time the
        // fragment returns to the foreground.
        hideSystemUI()
    }

    // This snippet hides the system bars.
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        activity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_cast, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session key argument is mandatory, and a missing one throws here.
        val sessionKey = requireArguments().getString(KEY_SESSION)!!
        createDisplayInfo(sessionKey)
    }

    private fun createDisplayInfo(sessionKey: String) {
        val surfaceView = SurfaceView(context)
        val frameLayout: FrameLayout = requireView().findViewById(R.id.video_layout)
        val displayInfo = CastSessionInfo(sessionKey, surfaceView, frameLayout)
        displayInfo.apply {
            surfaceLayout.id = surfaceLayout.hashCode()
            // The callback is registered before the view joins the layout, so surfaceCreated,
            // which fires after attachment, is caught.
            surfaceView.holder.addCallback(surfaceCallback)
            surfaceView.holder.setKeepScreenOn(true)
            surfaceView.id = surfaceView.hashCode()
            surfaceLayout.addView(surfaceView)
            surfaceView.isLongClickable = true
        }
        val button: Button = requireView().findViewById(R.id.button_close)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                displayInfo.surfaceLayout.removeAllViews()
                jalneNixController.jalneNix.disconnect(displayInfo.sessionKey)
                displayInfo.surfaceLayout.addView(view)
            }
        })
        // This is assigned last, and because surface creation happens after layout, surfaceCreated
        // still finds this session.
        currentSession = displayInfo
    }

    private fun setSurfaceProp(displayInfo: CastSessionInfo) {
        val resources: Resources = this.getResources()
        val config: Configuration = resources.getConfiguration()
        val orientation: Int = config.orientation
        //获取 surface 在屏幕上的位置
        val location = intArrayOf(0, 0)
        displayInfo.surfaceView.getLocationInWindow(location)
        // After these calls the array holds the on-screen left and top of the surface view in
        // pixels.
        displayInfo.surfaceView.getLocationOnScreen(location)
        Timber.d("getLocationOnScreen, location0:" + location[0] + ", location1:" + location[1])
        Timber.d("onSurfaceChanged, left:" + location[0] + ", top:" + location[1] + "surfaceWidth:" + displayInfo.surfaceWidth + ", surfaceHeight:" + displayInfo.surfaceHeight
                + "surfaceOrientation:" + orientation)
        // Surface size, on-screen position, real display size and configuration orientation go
        // into one property object for the session.
        jalneNixController.jalneNix.setSurfaceProperty(displayInfo.sessionKey, JalneNix.SurfacePropBuilder().setSurfaceSize(
                displayInfo.surfaceWidth,
                displayInfo.surfaceHeight)
                .setLocationInScreen(location[0], location[1])
                .setScreenSize(displaySize.x, displaySize.y)
                .setOrientation(orientation)
                .build())
    }
}
