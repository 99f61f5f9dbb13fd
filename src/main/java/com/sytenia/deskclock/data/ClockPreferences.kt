/*
 * Persists the desk clock's settings, custom themes, alarms and time-attack records in one private
 * SharedPreferences file. Simple settings are read and written directly, with a fixed default for
 * when nothing is stored. Enum settings are stored by constant name and fall back to a default
 * constant when the stored name no longer parses. Lists are stored as JSON array strings under
 * single keys, and each load method catches any parse failure and returns a fallback list instead
 * of throwing. Every setter uses apply(), so the new value is visible to reads at once while the
 * disk write happens later.
 */
package com.sytenia.deskclock.data

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

class ClockPreferences(context: Context) {
    /**
     * Every accessor below shares this one instance, so each key in the companion object must be
     * unique or two settings would overwrite each other.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "galaxy_desk_clock_prefs",
        Context.MODE_PRIVATE
    )

    /**
     * The ratio is clamped on both read and write, so a value that got stored out of range still
     * reads back inside 0.32..0.84; for example, a stored 0.9 returns 0.84.
     */
    fun getClockSplitRatioLandscape(): Float {
        return prefs.getFloat(KEY_SPLIT_RATIO_LANDSCAPE, 0.60f).coerceIn(0.32f, 0.84f)
    }

    fun setClockSplitRatioLandscape(value: Float) {
        prefs.edit().putFloat(KEY_SPLIT_RATIO_LANDSCAPE, value.coerceIn(0.32f, 0.84f)).apply()
    }

    /**
     * Portrait uses a lower upper bound than landscape, 0.78 instead of 0.84, and a default of
     * 0.52; setting 0.8 stores 0.78.
     */
    fun getClockSplitRatioPortrait(): Float {
        return prefs.getFloat(KEY_SPLIT_RATIO_PORTRAIT, 0.52f).coerceIn(0.32f, 0.78f)
    }

    fun setClockSplitRatioPortrait(value: Float) {
        prefs.edit().putFloat(KEY_SPLIT_RATIO_PORTRAIT, value.coerceIn(0.32f, 0.78f)).apply()
    }

    /**
     * Both charging toggles default to true until the user changes them.
     */
    fun isAutoLaunchOnCharge(): Boolean {
        return prefs.getBoolean(KEY_AUTO_LAUNCH_ON_CHARGE, true)
    }

    fun setAutoLaunchOnCharge(value: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_LAUNCH_ON_CHARGE, value).apply()
    }

    fun isAutoCloseOnUnplug(): Boolean {
        return prefs.getBoolean(KEY_AUTO_CLOSE_ON_UNPLUG, true)
    }

    fun setAutoCloseOnUnplug(value: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_CLOSE_ON_UNPLUG, value).apply()
    }

    /**
     * If the stored name matches no ClockDesignMode constant, valueOf throws and runCatching turns
     * that into RETRO_FLIP_DIGITAL; the elvis only satisfies getString's nullable return type.
     */
    fun getClockDesignMode(): ClockDesignMode {
        val raw = prefs.getString(KEY_CLOCK_DESIGN, ClockDesignMode.RETRO_FLIP_DIGITAL.name)
            ?: ClockDesignMode.RETRO_FLIP_DIGITAL.name
        return runCatching { ClockDesignMode.valueOf(raw) }.getOrDefault(ClockDesignMode.RETRO_FLIP_DIGITAL)
    }

    fun setClockDesignMode(value: ClockDesignMode) {
        prefs.edit().putString(KEY_CLOCK_DESIGN, value.name).apply()
    }

    /**
     * The id is not checked against loadAllClockThemes, so the id of a custom theme that was later
     * removed can still be returned.
     */
    fun getSelectedThemeId(): String {
        return prefs.getString(KEY_SELECTED_THEME_ID, "builtin_retro_amber") ?: "builtin_retro_amber"
    }

    fun setSelectedThemeId(value: String) {
        prefs.edit().putString(KEY_SELECTED_THEME_ID, value).apply()
    }

    /**
     * The four built-ins always come first, in this fixed order, followed by the custom themes in
     * stored order; a custom theme with the same id as a built-in is not filtered out here.
     */
    fun loadAllClockThemes(): List<ClockThemePreset> {
        val builtIn = listOf(
            ClockThemePreset("builtin_retro_amber", "레트로 플립", ClockDesignMode.RETRO_FLIP_DIGITAL, 0xFFFFFFFF, true),
            ClockThemePreset("builtin_analog_classic", "아날로그 시계", ClockDesignMode.ANALOG_WATCHFACE, 0xFFFFFFFF, true),
            ClockThemePreset("builtin_neon_cyber", "네온 디지털", ClockDesignMode.NEON_CYBER_DIGITAL, 0xFF00E676, true),
            ClockThemePreset("builtin_analog_modern", "모던 아날로그", ClockDesignMode.MODERN_ANALOG, 0xFF00E5FF, true)
        )
        return builtIn + loadCustomClockThemes()
    }

    /**
     * Returns an empty list when nothing was saved or when any entry fails: a missing "id" or
     * "name" makes getString throw inside runCatching, so one bad entry discards every custom
     * theme, not just itself.
     */
    fun loadCustomClockThemes(): List<ClockThemePreset> {
        val raw = prefs.getString(KEY_CUSTOM_THEMES_JSON, null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            val result = mutableListOf<ClockThemePreset>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // An absent or unknown baseMode does not fail the entry; it falls back to
                // RETRO_FLIP_DIGITAL.
                val modeName = obj.optString("baseMode", ClockDesignMode.RETRO_FLIP_DIGITAL.name)
                val mode = runCatching { ClockDesignMode.valueOf(modeName) }
                    .getOrDefault(ClockDesignMode.RETRO_FLIP_DIGITAL)
                // The accent is read as a Long, the same type save writes, so a full ARGB value
                // such as 0xFF00E676 keeps its alpha byte without turning negative as it would in
                // an Int.
                result.add(
                    ClockThemePreset(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        baseMode = mode,
                        accentColorHex = obj.optLong("accentColorHex", 0xFFFFB74D),
                        isBuiltIn = false
                    )
                )
            }
            result
        }.getOrDefault(emptyList())
    }

    /**
     * Built-in presets are filtered out, so callers may pass the whole list from
     * loadAllClockThemes. The key is overwritten in full, so any custom theme left out of the list
     * is deleted, and an empty list stores "[]", which loads back as empty.
     */
    fun saveCustomClockThemes(customThemes: List<ClockThemePreset>) {
        val arr = JSONArray()
        customThemes.filter { !it.isBuiltIn }.forEach { theme ->
            arr.put(JSONObject().apply {
                put("id", theme.id)
                put("name", theme.name)
                put("baseMode", theme.baseMode.name)
                put("accentColorHex", theme.accentColorHex)
            })
        }
        prefs.edit().putString(KEY_CUSTOM_THEMES_JSON, arr.toString()).apply()
    }

    /**
     * The 12-hour format is the default.
     */
    fun getUse24HourFormat(): Boolean {
        return prefs.getBoolean(KEY_USE_24_HOUR, false)
    }

    fun setUse24HourFormat(value: Boolean) {
        prefs.edit().putBoolean(KEY_USE_24_HOUR, value).apply()
    }

    fun getSmoothSecondHand(): Boolean {
        return prefs.getBoolean(KEY_SMOOTH_SECOND_HAND, true)
    }

    fun setSmoothSecondHand(value: Boolean) {
        prefs.edit().putBoolean(KEY_SMOOTH_SECOND_HAND, value).apply()
    }

    fun getOrientationLockMode(): OrientationLockMode {
        val raw = prefs.getString(KEY_ORIENTATION_LOCK, OrientationLockMode.AUTO.name) ?: OrientationLockMode.AUTO.name
        return runCatching { OrientationLockMode.valueOf(raw) }.getOrDefault(OrientationLockMode.AUTO)
    }

    fun setOrientationLockMode(value: OrientationLockMode) {
        prefs.edit().putString(KEY_ORIENTATION_LOCK, value.name).apply()
    }

    fun isAutoBrightnessEnabled(): Boolean {
        return prefs.getBoolean(KEY_AUTO_BRIGHTNESS, true)
    }

    fun setAutoBrightnessEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_BRIGHTNESS, value).apply()
    }

    /**
     * Clamped to 0.05..1 on both read and write, so the manual level never reaches zero; a stored
     * 0.0 reads back as 0.05.
     */
    fun getManualBrightnessLevel(): Float {
        return prefs.getFloat(KEY_MANUAL_BRIGHTNESS, 0.75f).coerceIn(0.05f, 1f)
    }

    fun setManualBrightnessLevel(value: Float) {
        prefs.edit().putFloat(KEY_MANUAL_BRIGHTNESS, value.coerceIn(0.05f, 1f)).apply()
    }

    fun isNightDimMode(): Boolean {
        return prefs.getBoolean(KEY_NIGHT_DIM_MODE, false)
    }

    fun setNightDimMode(value: Boolean) {
        prefs.edit().putBoolean(KEY_NIGHT_DIM_MODE, value).apply()
    }

    /**
     * Only the setter enforces the 10-second minimum, so setting 3 stores 10; the getter returns
     * whatever is stored, or 600 when nothing is.
     */
    fun getTargetTimeSeconds(): Int {
        return prefs.getInt(KEY_TARGET_TIME_SECONDS, 600)
    }

    fun setTargetTimeSeconds(value: Int) {
        prefs.edit().putInt(KEY_TARGET_TIME_SECONDS, value.coerceAtLeast(10)).apply()
    }

    /**
     * When nothing is stored, or when any entry lacks an integer id, hour or minute, the whole
     * result is replaced by defaultAlarms(); one bad entry loses the entire list.
     */
    fun loadAlarms(): List<AlarmItem> {
        val raw = prefs.getString(KEY_ALARMS_JSON, null) ?: return defaultAlarms()
        return runCatching {
            val arr = JSONArray(raw)
            val result = mutableListOf<AlarmItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val daysArr = obj.optJSONArray("repeatDays")
                // An absent or empty repeatDays array becomes days 1 through 5, so an alarm saved
                // with an empty repeat set loads back with five days, not none.
                val repeatDays = if (daysArr != null && daysArr.length() > 0) {
                    val days = mutableSetOf<Int>()
                    for (j in 0 until daysArr.length()) {
                        days.add(daysArr.getInt(j))
                    }
                    days
                } else {
                    setOf(1, 2, 3, 4, 5)
                }

                // Blank entries are dropped; the remaining strings are kept as stored, with no
                // check of their format.
                val excludedArr = obj.optJSONArray("excludedDates")
                val excludedDates = mutableSetOf<String>()
                if (excludedArr != null) {
                    for (j in 0 until excludedArr.length()) {
                        val d = excludedArr.optString(j)
                        if (d.isNotBlank()) {
                            excludedDates.add(d)
                        }
                    }
                }

                // The empty strings that saveAlarms writes for a null skipOnlyDate or ringtoneUri
                // become null again through takeIf, a blank ringtoneTitle becomes the default
                // title, and snoozeMinutes is clamped to 0..60, so a stored 90 loads as 60.
                val item = AlarmItem(
                    id = obj.getInt("id"),
                    hour = obj.getInt("hour"),
                    minute = obj.getInt("minute"),
                    label = obj.optString("label", "평일 알람"),
                    isEnabled = obj.optBoolean("isEnabled", true),
                    repeatDays = repeatDays,
                    skipHolidays = obj.optBoolean("skipHolidays", true),
                    excludedDates = excludedDates,
                    autoRestoreAtMidnight = obj.optBoolean("autoRestoreAtMidnight", true),
                    skipOnlyDate = obj.optString("skipOnlyDate", "").takeIf { it.isNotBlank() },
                    ringtoneUri = obj.optString("ringtoneUri", "").takeIf { it.isNotBlank() },
                    ringtoneTitle = obj.optString("ringtoneTitle", "기본 알람음").ifBlank { "기본 알람음" },
                    snoozeMinutes = obj.optInt("snoozeMinutes", 5).coerceIn(0, 60)
                )
                // Drop the two legacy seed alarms identified by id and label
                val isLegacySeed = (item.id == 1001 && item.label == "평일 기상 (공휴일 제외)") ||
                    (item.id == 1002 && item.label == "업무 시작 알람")
                if (!isLegacySeed) {
                    result.add(item)
                }
            }
            // Orders by hour, then minute; for example 7:30, 6:45 and 7:05 come back as 6:45,
            // 7:05, 7:30. The sort is stable, so alarms at the same time keep their stored order.
            result.sortedWith(compareBy({ it.hour }, { it.minute }))
        }.getOrDefault(defaultAlarms())
    }

    /**
     * Alarms are written in the order given, since loadAlarms sorts them anyway. Sets are sorted
     * so that equal sets always produce identical JSON, and null strings are written as "" because
     * the load side maps blanks back to null.
     */
    fun saveAlarms(alarms: List<AlarmItem>) {
        val arr = JSONArray()
        alarms.forEach { item ->
            arr.put(JSONObject().apply {
                put("id", item.id)
                put("hour", item.hour)
                put("minute", item.minute)
                put("label", item.label)
                put("isEnabled", item.isEnabled)
                put("repeatDays", JSONArray(item.repeatDays.sorted()))
                put("skipHolidays", item.skipHolidays)
                put("excludedDates", JSONArray(item.excludedDates.sorted()))
                put("autoRestoreAtMidnight", item.autoRestoreAtMidnight)
                put("skipOnlyDate", item.skipOnlyDate ?: "")
                put("ringtoneUri", item.ringtoneUri ?: "")
                put("ringtoneTitle", item.ringtoneTitle)
                put("snoozeMinutes", item.snoozeMinutes)
            })
        }
        prefs.edit().putString(KEY_ALARMS_JSON, arr.toString()).apply()
    }

    /**
     * Used both when no alarms are stored and when parsing fails, so a first launch and an
     * unreadable store both start with no alarms.
     */
    private fun defaultAlarms(): List<AlarmItem> {
        return emptyList()
    }

    /**
     * Parsing is all-or-nothing, as in the other loaders: each entry needs all four fields, and a
     * missing one makes the method return an empty list.
     */
    fun loadTimeAttackRecords(): List<TimeAttackRecord> {
        val raw = prefs.getString(KEY_TIME_ATTACK_RECORDS_JSON, null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            val result = mutableListOf<TimeAttackRecord>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                result.add(
                    TimeAttackRecord(
                        slotNumber = obj.getInt("slotNumber"),
                        elapsedMillis = obj.getLong("elapsedMillis"),
                        splitMillis = obj.getLong("splitMillis"),
                        targetMillis = obj.getLong("targetMillis")
                    )
                )
            }
            result
        }.getOrDefault(emptyList())
    }

    /**
     * Only the first three records are kept, in the order given; a fourth or later record is
     * dropped without notice.
     */
    fun saveTimeAttackRecords(records: List<TimeAttackRecord>) {
        val arr = JSONArray()
        records.take(3).forEach { rec ->
            arr.put(JSONObject().apply {
                put("slotNumber", rec.slotNumber)
                put("elapsedMillis", rec.elapsedMillis)
                put("splitMillis", rec.splitMillis)
                put("targetMillis", rec.targetMillis)
            })
        }
        prefs.edit().putString(KEY_TIME_ATTACK_RECORDS_JSON, arr.toString()).apply()
    }

    /**
     * These strings are the names on disk, so renaming one leaves the old value unread and its
     * getter returns the default.
     */
    companion object {
        private const val KEY_SPLIT_RATIO_LANDSCAPE = "split_ratio_landscape"
        private const val KEY_SPLIT_RATIO_PORTRAIT = "split_ratio_portrait"
        private const val KEY_AUTO_LAUNCH_ON_CHARGE = "auto_launch_on_charge"
        private const val KEY_AUTO_CLOSE_ON_UNPLUG = "auto_close_on_unplug"
        private const val KEY_CLOCK_DESIGN = "clock_design"
        private const val KEY_SELECTED_THEME_ID = "selected_theme_id"
        private const val KEY_CUSTOM_THEMES_JSON = "custom_themes_json"
        private const val KEY_USE_24_HOUR = "use_24_hour"
        private const val KEY_SMOOTH_SECOND_HAND = "smooth_second_hand"
        private const val KEY_ORIENTATION_LOCK = "orientation_lock"
        private const val KEY_AUTO_BRIGHTNESS = "auto_brightness_enabled"
        private const val KEY_MANUAL_BRIGHTNESS = "manual_brightness_level"
        private const val KEY_NIGHT_DIM_MODE = "night_dim_mode"
        private const val KEY_TARGET_TIME_SECONDS = "target_time_seconds"
        private const val KEY_TIME_ATTACK_RECORDS_JSON = "time_attack_records_json"
        private const val KEY_ALARMS_JSON = "alarms_json"
    }
}
