/*
 * Reverse-geocodes a latitude and longitude into at most one Address using the platform Geocoder.
 */
package app.gallery.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException

object AddressLookup {

    fun getAddressFromLocation(context: Context, latitude: Double, longitude: Double): Address? {
        var addresses: List<Address>? = null
        // Geocoder I/O failures and rejected coordinates are logged and leave addresses null, so
        // the caller gets null instead of an exception.
        try {
            val geocoder = Geocoder(context)
            addresses = geocoder.getFromLocation(
                latitude, longitude,
                1
            )
        } catch (e: IOException) {
            LogUtils.logDebug("getLocation", "IOException  " + e.message)
        } catch (e: IllegalArgumentException) {
            LogUtils.logDebug("getLocation", "IllegalArgumentException  " + e.message)
        }
        return if (addresses == null || addresses.isEmpty()) {
            null
        } else {
            addresses[0]
        }
    }
}
