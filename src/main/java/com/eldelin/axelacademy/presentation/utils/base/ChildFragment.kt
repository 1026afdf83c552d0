package com.eldelin.axelacademy.presentation.utils.base

import android.app.Activity
import android.app.Fragment

/**
 * A fragment shown inside an activity of type [T], which it reaches as [parentActivity].
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
abstract class ChildFragment<T : Activity> : Fragment() {

    val parentActivity: T
        get() = activity as T
}
