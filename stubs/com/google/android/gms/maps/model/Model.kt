// Stand-in for the Google Maps SDK's model classes (see ../Maps.kt): plain values that record what
// the app sets on them.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor(val matiz: Float)

object BitmapDescriptorFactory {
    fun defaultMarker(hue: Float) = BitmapDescriptor(hue)
}

class MarkerOptions {
    var posicao: LatLng? = null
    var titulo: String? = null
    var icone: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { posicao = latLng }
    fun title(title: String) = apply { titulo = title }
    fun icon(icon: BitmapDescriptor) = apply { icone = icon }
}

class PolylineOptions {
    val pontos = ArrayList<LatLng>()
    var largura = 10f
    var cor = 0
    var geodesica = false

    fun add(vararg points: LatLng) = apply { pontos.addAll(points) }
    fun width(width: Float) = apply { largura = width }
    fun color(color: Int) = apply { cor = color }
    fun geodesic(geodesic: Boolean) = apply { geodesica = geodesic }
}
