package com.mitara.boston.pad.view

import androidx.fragment.app.Fragment

/**
 * Base of the pad's screens.
 */
open class BaseFragment : Fragment()
