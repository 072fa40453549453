package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import android.Manifest
import android.location.Location
import android.location.LocationManager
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

@RunWith(RobolectricTestRunner::class)
class MapaTest : TesteComServidor() {

    private fun abrirMapa(localizacao: LatLng?): comoacharnossaempresa {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gerente = shadowOf(app.getSystemService(LocationManager::class.java))
        gerente.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gerente.setLastKnownLocation(LocationManager.GPS_PROVIDER, localizacao?.let {
            Location(LocationManager.GPS_PROVIDER).apply { latitude = it.latitude; longitude = it.longitude }
        })
        return Robolectric.buildActivity(comoacharnossaempresa::class.java).setup().get()
    }

    @Test
    fun tracaRotaDaLocalizacaoAteAEmpresaEMostraOuEscondeZoom() {
        val tela = abrirMapa(LatLng(-22.9278917, -43.2440827))
        val mapa = (tela.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).mapa
        esperar("rota desenhada") { mapa.linhas.isNotEmpty() }
        assertEquals(listOf(LatLng(-22.6088, -43.1746), LatLng(-22.92789, -43.24408)), mapa.marcadores.map { it.posicao })
        // two steps of five points each: ten points, nine segments
        assertEquals(9, mapa.linhas.size)
        assertEquals(mapa.linhas.first().pontos.last(), mapa.linhas[1].pontos.first())
        assertFalse(mapa.uiSettings.isZoomControlsEnabled)
        shadowOf(tela).clickMenuItem(R.id.mostrarzoom)
        assertTrue(mapa.uiSettings.isZoomControlsEnabled)
        shadowOf(tela).clickMenuItem(R.id.esconderzoom)
        assertFalse(mapa.uiSettings.isZoomControlsEnabled)
    }

    @Test
    fun semLocalizacaoAvisaENaoTraca() {
        val tela = abrirMapa(null)
        esperar("aviso") { ShadowToast.showedToast("Falha ao Buscar sua ocalização: ") }
        assertTrue((tela.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).mapa.linhas.isEmpty())
    }

    @Test
    fun buscaEnderecoMaisProximoERotaEmTexto() {
        val tela = Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get()
        var endereco: String? = null
        veldetia.buscaendereco(tela, LatLng(-22.61, -43.17)) { endereco = it }
        esperar("endereço") { endereco == "Rua Domingos Belize, 200 - Centro, Magé - RJ, 25900-000, Brasil" }
        veldetia.BuscaRotaJson(tela, LatLng(-22.9278917, -43.2440827), LatLng(-22.608804, -43.1745956))
        esperar("rota em texto") { textoDoDialogo(ultimoDialogo()).startsWith("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":") }
    }
}
