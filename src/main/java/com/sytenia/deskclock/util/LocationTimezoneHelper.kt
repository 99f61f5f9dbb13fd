/*
 * Builds a LocationClockInfo for the device's current clock location. The suspend entry point runs
 * on the IO dispatcher, reads the system default zone and its current offset, then asks the
 * private location helper for a city name from a last known location and reverse geocoding. When
 * that yields null, the name comes from a fixed zone-to-name map or from the last segment of the
 * zone ID. A Seoul reference time is attached only when the device zone is not Asia/Seoul.
 */
package com.sytenia.deskclock.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import androidx.core.content.ContextCompat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LocationTimezoneHelper {

    /**
     * Switches to Dispatchers.IO because the geocoder lookup below can block.
     */
    suspend fun resolveCurrentLocationClockInfo(context: Context): LocationClockInfo = withContext(Dispatchers.IO) {
        val zoneId = ZoneId.systemDefault()
        val now = ZonedDateTime.now(zoneId)
        val tz = TimeZone.getDefault()
        val tzShortName = zoneId.getDisplayName(TextStyle.SHORT, Locale.KOREAN)

        // Integer division truncates toward zero, so negative offsets format correctly. For
        // example, -12600 s gives hours -3, minutes abs(-1800)/60 = 30 and sign "-", which becomes
        // UTC-03:30. For +19800 s the result is UTC+05:30.
        val offsetTotalSeconds = now.offset.totalSeconds
        val offsetHours = (offsetTotalSeconds / 3600)
        val offsetMinutes = (Math.abs(offsetTotalSeconds % 3600) / 60)
        val offsetSign = if (offsetTotalSeconds >= 0) "+" else "-"
        val utcOffsetText = String.format(
            Locale.KOREAN,
            "UTC%s%02d:%02d",
            offsetSign,
            Math.abs(offsetHours),
            offsetMinutes
        )

        // A null result here means no permission, no location, no address or an exception, and the
        // zone-based name is used instead.
        val gpsCityName = tryResolveCityFromGps(context)
        val cityDisplayName = gpsCityName ?: formatCityFromZoneId(zoneId.id, tz)
        // Seoul time is only added when the device is elsewhere, so a device already in Asia/Seoul
        // gets null.
        val seoulReferenceTime = if (zoneId.id != "Asia/Seoul") {
            ZonedDateTime.now(ZoneId.of("Asia/Seoul")).let { seoulTime ->
                String.format(
                    Locale.KOREAN,
                    "한국시간 %02d:%02d",
                    seoulTime.hour,
                    seoulTime.minute
                )
            }
        } else {
            null
        }

        return@withContext LocationClockInfo(
            cityDisplayName = cityDisplayName,
            timeZoneId = zoneId.id,
            timeZoneShortName = tzShortName,
            utcOffsetText = utcOffsetText,
            isGpsResolved = gpsCityName != null,
            seoulReferenceTime = seoulReferenceTime
        )
    }

    private fun tryResolveCityFromGps(context: Context): String? {
        val coarsePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val finePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Either coarse or fine permission is enough to try the last known location.
        if (!coarsePermission && !finePermission) return null

        return try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null
            // The list order sets priority: network first, then GPS, then passive, and only
            // enabled providers are queried.
            val providers = listOf(
                LocationManager.NETWORK_PROVIDER,
                LocationManager.GPS_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
            )
            // Stop at the first provider that has a last known location
            val resolvedLocation = providers.firstNotNullOfOrNull { provider ->
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.getLastKnownLocation(provider)
                } else {
                    null
                }
            } ?: return null
            val geocoder = Geocoder(context, Locale.KOREAN)
            val address: Address = geocoder.getFromLocation(
                resolvedLocation.latitude,
                resolvedLocation.longitude,
                1
            )?.firstOrNull() ?: return null

            // Falls back from locality to sub-admin area to admin area, so a rural address can
            // still produce a name.
            val locality = address.locality ?: address.subAdminArea ?: address.adminArea
            val subLocality = address.subLocality
            val countryName = address.countryName
            // Sub-locality is preferred over country. With locality Seoul and sub-locality Jongno
            // the result is "Seoul Jongno". Without a sub-locality it is "CountryName Seoul", and
            // a blank locality gives null.
            when {
                !locality.isNullOrBlank() && !subLocality.isNullOrBlank() -> "$locality $subLocality"
                !locality.isNullOrBlank() && !countryName.isNullOrBlank() -> "$countryName $locality"
                !locality.isNullOrBlank() -> locality
                else -> null
            }
        } catch (_: Throwable) {
            // Any throwable from the location or geocoder calls is swallowed and turned into null,
            // so the caller falls back.
            null
        }
    }

    private fun formatCityFromZoneId(zoneId: String, timeZone: TimeZone): String {
        val knownCities = mapOf(
            "Asia/Seoul" to "대한민국 서울",
            "America/New_York" to "미국 뉴욕",
            "America/Los_Angeles" to "미국 로스앤젤레스",
            "America/Chicago" to "미국 시카고",
            "Europe/London" to "영국 런던",
            "Europe/Paris" to "프랑스 파리",
            "Europe/Berlin" to "독일 베를린",
            "Asia/Tokyo" to "일본 도쿄",
            "Asia/Shanghai" to "중국 상하이",
            "Asia/Hong_Kong" to "홍콩",
            "Asia/Singapore" to "싱가포르",
            "Australia/Sydney" to "호주 시드니"
        )
        // An exact zone ID match returns the mapped name immediately, skipping the string
        // derivation.
        knownCities[zoneId]?.let { return it }

        // For example, "America/Argentina/Buenos_Aires" becomes "Buenos Aires", and an ID without
        // '/' is returned whole. The localized zone display name is used only if the remaining
        // text is blank.
        return zoneId
            .substringAfterLast('/')
            .replace('_', ' ')
            .ifBlank { timeZone.getDisplayName(Locale.KOREAN) }
    }
}
