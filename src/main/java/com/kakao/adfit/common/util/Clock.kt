package com.kakao.adfit.common.util

/**
 * Source of the current time. The action log takes one, so the day it counts in can be set from
 * outside.
 */
fun interface Clock {

    fun currentTimeMillis(): Long

    companion object {

        /**
         * One shared instance. Tests can pass a lambda in its place.
         */
        private val system = Clock { System.currentTimeMillis() }

        fun getDefault(): Clock = system
    }
}
