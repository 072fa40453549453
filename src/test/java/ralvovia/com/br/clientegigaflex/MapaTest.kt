/*
 * Opens the map screen comoacharnossaempresa under Robolectric and checks what it draws on the
 * GoogleMap held by its SupportMapFragment: markers in marcadores, route segments in linhas, and
 * zoom controls in uiSettings. abrirMapa sets up the permission and the last known GPS location
 * before the screen is built, so each test decides these before the screen exists. The last two
 * tests call veldetia's address and route lookups directly against ServidorGoogle, with a server
 * that has no places and with SEM_SERVIDOR. Work done off the main thread is awaited with esperar.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import servidor.ServidorGoogle
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapaTest : TesteComServidor() {

    /**
     * Granted in abrirMapa and reported in the permission callback test as the same pair, in the
     * same order.
     */
    private val permissoesLocalizacao = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * The location client in stubs reads this last known GPS location, so the value set here is
     * what the screen receives; null leaves no location at all.
     */
    private fun abrirMapa(localizacao: LatLng?, concedida: Boolean = true): comoacharnossaempresa {
        val app = RuntimeEnvironment.getApplication()
        // With concedida false nothing is granted, so the screen starts without location
        // permission.
        if (concedida) shadowOf(app).grantPermissions(*permissoesLocalizacao)
        val gerente = shadowOf(app.getSystemService(LocationManager::class.java))
        gerente.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gerente.setLastKnownLocation(LocationManager.GPS_PROVIDER, localizacao?.let {
            Location(LocationManager.GPS_PROVIDER).apply { latitude = it.latitude; longitude = it.longitude }
        })
        // getMapAsync posts onMapReady to the main looper rather than calling it, so a route can
        // appear only after the looper runs; the tests wait for it with esperar or idle.
        return Robolectric.buildActivity(comoacharnossaempresa::class.java).setup().get()
    }

    @Test
    fun tracaRotaDaLocalizacaoAteAEmpresaEMostraOuEscondeZoom() {
        val tela = abrirMapa(LatLng(-22.9278917, -43.2440827))
        val mapa = (tela.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).mapa
        esperar("rota desenhada") { mapa.linhas.isNotEmpty() }
        // Both positions keep only five decimals, so -22.9278917 is expected as -22.92789. This is
        // the 1e-5 degree step in which ServidorGoogle's codificar encodes points.
        assertEquals(listOf(LatLng(-22.6088, -43.1746), LatLng(-22.92789, -43.24408)), mapa.marcadores.map { it.posicao })
        // two steps of five points each: ten points, nine segments
        assertEquals(9, mapa.linhas.size)
        // The first segment ends where the second begins, so the segments are chained point to
        // point.
        assertEquals(mapa.linhas.first().pontos.last(), mapa.linhas[1].pontos.first())
        // UiSettings starts with isZoomControlsEnabled true, so false here means the screen turned
        // the controls off itself.
        assertFalse(mapa.uiSettings.isZoomControlsEnabled)
        shadowOf(tela).clickMenuItem(R.id.mostrarzoom)
        assertTrue(mapa.uiSettings.isZoomControlsEnabled)
        shadowOf(tela).clickMenuItem(R.id.esconderzoom)
        assertFalse(mapa.uiSettings.isZoomControlsEnabled)
    }

    @Test
    fun permissaoConcedidaDepoisDoMapaProntoTracaARota() {
        val tela = abrirMapa(LatLng(-22.9278917, -43.2440827), concedida = false)
        val mapa = (tela.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).mapa
        // Runs the posted onMapReady; without permission it must leave linhas empty.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mapa.linhas.isEmpty())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissoesLocalizacao)
        // The shadow grant comes first so that any permission check made inside the callback
        // passes; the callback is then called by hand with both permissions granted.
        tela.onRequestPermissionsResult(42, permissoesLocalizacao, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        esperar("rota desenhada") { mapa.linhas.isNotEmpty() }
    }

    @Test
    fun semLocalizacaoAvisaENaoTraca() {
        val tela = abrirMapa(null)
        // The text is matched exactly as the screen shows it, character for character.
        esperar("aviso") { ShadowToast.showedToast("Falha ao Buscar sua ocalização: ") }
        assertTrue((tela.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).mapa.linhas.isEmpty())
    }

    @Test
    fun buscaEnderecoMaisProximoERotaEmTexto() {
        // The login screen serves only as the Activity that the veldetia calls need.
        val tela = Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get()
        var endereco: String? = null
        // The expected address is that of the place in lugares.json nearest to this point, which
        // is what ServidorGoogle's endereco answers.
        veldetia.buscaendereco(tela, LatLng(-22.61, -43.17)) { endereco = it }
        esperar("endereço") { endereco == "Rua Domingos Belize, 200 - Centro, Magé - RJ, 25900-000, Brasil" }
        val pedidos = google.pedidos
        veldetia.BuscaRotaJson(tela, LatLng(-22.9278917, -43.2440827), LatLng(-22.608804, -43.1745956))
        // the request leaves from the background thread, before the main looper runs again
        val limite = System.currentTimeMillis() + 5000
        // Polls every 20 ms for at most 5000 ms without running the looper.
        while (google.pedidos == pedidos && System.currentTimeMillis() < limite) Thread.sleep(20)
        assertTrue(google.pedidos > pedidos)
        // Only the prefix is compared; the distance value after it is the sum of metres that
        // ServidorGoogle computes.
        esperar("rota em texto") { textoDoDialogo(ultimoDialogo()).startsWith("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":") }
    }

    @Test
    fun enderecoSemResultadoOuSemRedeChegaComoNulo() {
        val tela = Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get()
        // A temporary file holding an empty array gives a server with no places, whose geocode
        // answer has no results.
        val semLugares = ServidorGoogle(File.createTempFile("lugares", ".json").apply { writeText("[]"); deleteOnExit() }).iniciar()
        enderecogoogle = semLugares.endereco
        // Starts non-null so that only a delivered null passes.
        var endereco: String? = "sem resposta"
        veldetia.buscaendereco(tela, LatLng(-22.61, -43.17)) { endereco = it }
        esperar("nenhum endereço") { endereco == null }
        semLugares.parar()
        // From here both calls must fail on the network.
        enderecogoogle = SEM_SERVIDOR
        var rota: String? = "sem resposta"
        endereco = "sem resposta"
        veldetia.buscaendereco(tela, LatLng(-22.61, -43.17)) { endereco = it }
        veldetia.buscarrota(tela, LatLng(-22.61, -43.17), LatLng(-22.6, -43.1)) { rota = it }
        esperar("falhas de rede entregues") { endereco == null && rota == null }
    }
}
