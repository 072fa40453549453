// Stand-in for the Google Maps SDK, which needs Google Play services on a device: a map fragment
// that hands a GoogleMap to onMapReady, and a GoogleMap that records what it is given (markers,
// polylines, camera moves, UI settings) instead of rendering it.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class UiSettings {
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isTiltGesturesEnabled = true
}

class CameraUpdate(val alvo: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)
}

class GoogleMap {
    val uiSettings = UiSettings()
    val marcadores = ArrayList<MarkerOptions>()
    val linhas = ArrayList<PolylineOptions>()
    var camera: LatLng? = null
    var zoom: Float? = null

    fun clear() {
        marcadores.clear()
        linhas.clear()
    }

    fun addMarker(options: MarkerOptions): MarkerOptions = options.also { marcadores.add(it) }

    fun addPolyline(options: PolylineOptions): PolylineOptions = options.also { linhas.add(it) }

    fun moveCamera(update: CameraUpdate) {
        update.alvo?.let { camera = it }
        update.zoom?.let { zoom = it }
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)
}

class SupportMapFragment : Fragment() {
    val mapa = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(200, 230, 201)) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(mapa) }
    }
}
