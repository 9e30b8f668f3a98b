/*
 * Holds one day's play time, record time, weight and date parts, all defaulted so an empty
 * instance can be built; clone returns a shallow copy.
 */
package com.syrania.skinnyyoga.model

data class DailyPlayTime(
	var date: String? = null, var playTime: Long = 0L, var recordTime: Long = 0L,
	var weight: Long = 0L, var year: Int = 0, var month: Int = 0, var day: Int = 0
) : Cloneable {
	@Throws(CloneNotSupportedException::class)
	public override fun clone(): Any {
		return super.clone()
	}

	override fun toString(): String {
		return "MyPlayTime(date=$date, playTime=$playTime, recordTime=$recordTime, weight=$weight, year=$year, month=$month, day=$day)"
	}
}
