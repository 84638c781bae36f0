/*
 * Abstract base for indicator pages: initArgs reads the patientId and moduleId strings from the
 * fragment arguments, and each subclass must handle onTimeChanged with a time string.
 */
package com.lordator.red.trail.ui.follow.fragment

import com.lordator.red.trail.ui.base.fragment.BaseFragment

/**
 * @description : 指标基类
 * @classname : BaseIndicatorsFragment
 */
abstract class BaseIndicatorsFragment : BaseFragment() {

    var patientId: String? = null
    var moduleId: String? = null

    abstract fun onTimeChanged(time: String?)

    override fun initArgs() {
        arguments?.apply {
            patientId = getString("patientId")
            moduleId = getString("moduleId")
        }
    }
}
