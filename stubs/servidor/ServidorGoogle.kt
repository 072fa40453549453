// Stand-in for Google's Directions and Geocoding web services, which no machine here can reach:
// HTTPS on 127.0.0.1 (certificate from Certificado). Directions answers a route from origin to
// destination, first along the latitude and then along the longitude, with each step's points in the
// encoded-polyline format and the leg's distance in metres; Geocoding answers the address of the
// nearest place in stubs/servidor/lugares.json.
package servidor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class ServidorGoogle(arquivoLugares: File = File("stubs/servidor/lugares.json")) {

    private val lugares = JSONArray(arquivoLugares.readText())
    private val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endereco get() = "https://127.0.0.1:${https.address.port}"
    /** Requests received so far. */
    @Volatile var pedidos = 0

    fun iniciar(): ServidorGoogle {
        https.httpsConfigurator = Certificado.servidor()
        Certificado.confiar()
        https.createContext("/") { atender(it) }
        https.start()
        return this
    }

    fun parar() = https.stop(0)

    private fun atender(troca: HttpExchange) {
        pedidos++
        val parametros = troca.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        // Any API key parameter is ignored here, whereas Google's web services refuse requests
        // without a valid key.
        val resposta = when (troca.requestURI.path) {
            "/maps/api/directions/json" -> rota(ponto(parametros["origin"]), ponto(parametros["destination"]))
            "/maps/api/geocode/json" -> endereco(ponto(parametros["latlng"]))
            else -> null
        }
        responderTroca(troca, resposta)
    }

    private fun ponto(texto: String?): DoubleArray? =
        texto?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.toDoubleArray()

    private fun rota(origem: DoubleArray?, destino: DoubleArray?): String {
        // Only "lat,lng" pairs are accepted here; Google's Directions service also takes addresses
        // and place names.
        if (origem == null || destino == null) return JSONObject().put("routes", JSONArray()).put("status", "INVALID_REQUEST").toString()
        val esquina = doubleArrayOf(destino[0], origem[1])
        val passos = JSONArray()
        var metros = 0.0
        for ((de, ate) in listOf(origem to esquina, esquina to destino)) {
            if (de.contentEquals(ate)) continue
            val pontos = (0..PONTOS_POR_PASSO).map { i ->
                doubleArrayOf(de[0] + (ate[0] - de[0]) * i / PONTOS_POR_PASSO, de[1] + (ate[1] - de[1]) * i / PONTOS_POR_PASSO)
            }
            metros += pontos.zipWithNext { a, b -> distancia(a, b) }.sum()
            passos.put(JSONObject().put("polyline", JSONObject().put("points", codificar(pontos))))
        }
        // Google also gives each leg a duration, and each step its own distance, duration and
        // instructions; here a leg carries only its distance and its steps only their polylines.
        val trecho = JSONObject().put("distance", JSONObject().put("value", metros.roundToInt())).put("steps", passos)
        return JSONObject().put("routes", JSONArray().put(JSONObject().put("legs", JSONArray().put(trecho))))
            .put("status", "OK").toString()
    }

    private fun endereco(ponto: DoubleArray?): String {
        // With no places this answers INVALID_REQUEST, where Google's Geocoding answers
        // ZERO_RESULTS when nothing is found.
        if (ponto == null || lugares.length() == 0) return JSONObject().put("results", JSONArray()).put("status", "INVALID_REQUEST").toString()
        val maisPerto = (0 until lugares.length()).map { lugares.getJSONObject(it) }.minByOrNull {
            distancia(ponto, doubleArrayOf(it.getDouble("latitude"), it.getDouble("longitude")))
        }!!
        return JSONObject().put("results", JSONArray().put(JSONObject().put("formatted_address", maisPerto.getString("formatted_address"))))
            .put("status", "OK").toString()
    }

    /** Encoded-polyline text: each value is the difference from the previous one in 1e-5 degrees. */
    private fun codificar(pontos: List<DoubleArray>): String {
        val texto = StringBuilder()
        var anterior = intArrayOf(0, 0)
        for (p in pontos) {
            val atual = intArrayOf((p[0] * 1e5).roundToInt(), (p[1] * 1e5).roundToInt())
            for (k in 0..1) {
                val diferenca = atual[k] - anterior[k]
                var valor = if (diferenca < 0) (diferenca shl 1).inv() else diferenca shl 1
                while (valor >= 0x20) {
                    texto.append(((0x20 or (valor and 0x1f)) + 63).toChar())
                    valor = valor shr 5
                }
                texto.append((valor + 63).toChar())
            }
            anterior = atual
        }
        return texto.toString()
    }

    /** Great-circle distance in metres. */
    private fun distancia(a: DoubleArray, b: DoubleArray): Double {
        val r = Math.PI / 180
        val h = sin((b[0] - a[0]) * r / 2).let { it * it } + cos(a[0] * r) * cos(b[0] * r) * sin((b[1] - a[1]) * r / 2).let { it * it }
        return 2 * 6371000 * asin(sqrt(abs(h)))
    }

    companion object {
        private const val PONTOS_POR_PASSO = 4
    }
}
