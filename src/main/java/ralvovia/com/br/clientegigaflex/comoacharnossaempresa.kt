/*
 * Shows a Google map and draws a route from the device's location to a fixed LatLng. onCreate sets
 * the layout, stores the activity as contexto and minhaactivity, checks the location and network
 * permissions and requests the map asynchronously. In onMapReady, with permissions held,
 * veldetia.minhalocalizacao is asked for the location; its callback ajustaminhalocalizacaonomapa
 * passes it with the destination to veldetia.buscarrota, whose callback clears the map and hands
 * the result string to veldetia.buildJSONRouteToMap. contexto, minhaactivity and mMap must be set
 * before that chain runs, and the menu only toggles zoom controls.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

class  comoacharnossaempresa : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Set to this in onCreate, like contexto, so any method reading either must run after
     * onCreate.
     */
    lateinit var minhaactivity: AppCompatActivity
    private lateinit var mMap: GoogleMap
    lateinit var contexto : Context
    lateinit var LatLngGifaflex : LatLng
    var ZoomMapa : Float = 10f;
    var permissaook: Boolean = false

    //chechando a permissao
    fun checkPermissions(): Boolean {

        // All four must be granted; a single missing permission makes the method request all four
        // and return false, so a call can open the system prompt.
        if (
            (
                    ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)

            &&
            (
                    ContextCompat.checkSelfPermission(contexto, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)

            &&
            (
                    ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)

            &&
            (
                    ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        )
            return true

        requestPermissions()
        return false
    }

    //chamando a tela de solicitacao de permissao
    fun requestPermissions() {
        val permissions : Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.INTERNET , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        // 42 is the request code that onRequestPermissionsResult checks before starting the
        // location lookup.
        ActivityCompat.requestPermissions (this,permissions,42)
    }

    /**
     * Draws a route between two fixed points, independent of the device location, through the same
     * buildJSONRouteToMap callback.
     */
    fun tracarrotatmp() {
        var latLngTmp1 : LatLng = LatLng(-22.9278917, -43.2440827)
        LatLngGifaflex = LatLng(-22.6064981, -43.1728479)
        veldetia.buscarrota(contexto,latLngTmp1,LatLngGifaflex) { buildJSONRouteToMap(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu_mapa, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Both zoom actions need mMap, so before onMapReady they do nothing.
            R.id.mostrarzoom -> {
                if (::mMap.isInitialized) mMap.uiSettings.isZoomControlsEnabled = true

                return true
            }

            R.id.esconderzoom -> {
                if (::mMap.isInitialized) mMap.uiSettings.isZoomControlsEnabled = false

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comoacharnossaempresa)
        contexto = this
        minhaactivity = this
        // The !! throws if the theme gives this activity no action bar.
        val actb: ActionBar = supportActionBar!!
        actb.setTitle("")
        actb.setSubtitle("")
        actb.setElevation(4F)


        // The result is ignored here; onMapReady checks again and decides whether to start the
        // lookup.
        checkPermissions()

        // If the fragment with id map is missing or of another type the cast throws, the error is
        // shown as a toast, and onMapReady never runs.
        try {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync(this)

        } catch (e : Exception) {

            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()

        }
    }

    /**
     * Reached from the buscarrota callback; mMap must already be set by onMapReady, which holds on
     * the path that starts there.
     */
    fun buildJSONRouteToMap (googleMapsJson: String?) {
        // Clearing first removes any earlier route so only the newest one stays on the map.
        mMap.clear()
        veldetia.buildJSONRouteToMap(contexto,googleMapsJson,mMap)
    }

    fun ajustaminhalocalizacaonomapa (latlngminhalocalizacao:LatLng?) {


        // null means the lookup gave no location; the user gets a toast and no route is requested.
        if(latlngminhalocalizacao == null) {

            Toast.makeText(contexto,"Falha ao Buscar sua ocalização: ",Toast.LENGTH_LONG).show()

        } else {

            // The destination is assigned again each time a location arrives, to a value different
            // from the one in tracarrotatmp.
            LatLngGifaflex = LatLng(-22.608804, -43.1745956)

            veldetia.buscarrota(contexto,latlngminhalocalizacao,LatLngGifaflex) { buildJSONRouteToMap(it) }
        }

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Zoom controls start hidden; the mostrarzoom menu item turns them on.
        mMap.uiSettings.isZoomControlsEnabled = false
        mMap.uiSettings.isRotateGesturesEnabled = true
        mMap.uiSettings.isScrollGesturesEnabled = true
        mMap.uiSettings.isTiltGesturesEnabled = true

        // The location lookup, and so the route, starts here when every permission is already
        // held, or else in onRequestPermissionsResult once the user grants them.
        if(checkPermissions()) {
            veldetia.minhalocalizacao(contexto, minhaactivity) { ajustaminhalocalizacaonomapa(it) }
        } else {
            Toast.makeText(contexto,"SEM PERMISSAO ",Toast.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted after the map was ready: the lookup that onMapReady could not start begins now
        if (requestCode == 42 && ::mMap.isInitialized && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            veldetia.minhalocalizacao(contexto, minhaactivity) { ajustaminhalocalizacaonomapa(it) }
        }
    }
}
