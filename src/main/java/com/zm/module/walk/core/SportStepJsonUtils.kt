package com.zm.module.walk.core

/** Steps as distance, time and calories, for the sport pages. */
object SportStepJsonUtils {
    /** Metres a step covers. */
    private const val STEP_LENGTH = 0.7
    /** Steps a second while running. */
    private const val STEPS_PER_SECOND = 2.7
    /** Kilocalories a step burns. */
    private const val KCAL_PER_STEP = 0.04

    /** Kilometres, as "1.40". */
    @JvmStatic
    fun getDistanceByStep(steps: Long): String = String.format("%.2f", steps * STEP_LENGTH / 1000)

    /** Time, as "00:12:20". */
    @JvmStatic
    fun getTimeByStep(steps: Long): String {
        // The fraction is dropped. 2000 steps divided by 2.7 is 740.7, which gives 740 seconds,
        // "00:12:20".
        val seconds = (steps / STEPS_PER_SECOND).toLong()
        // Hours do not wrap at 24.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** Kilocalories, as "80.0". */
    @JvmStatic
    fun getCalorieByStep(steps: Long): String = String.format("%.1f", steps * KCAL_PER_STEP)
}
