package app.base

import androidx.fragment.app.Fragment

/** The base of the app's chat screens. */
open class BaseFragment : Fragment()
