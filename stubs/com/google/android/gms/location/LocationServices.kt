// Stand-in for Google's fused location provider, which needs Google Play services on a device:
// lastLocation hands on Android's own LocationManager last known location (GPS, then network) as a
// real play-services-tasks Task.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(private val contexto: Context) {
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() {
            val gerente = contexto.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Tasks.forResult(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstNotNullOfOrNull { gerente.getLastKnownLocation(it) })
        }
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
