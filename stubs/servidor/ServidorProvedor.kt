// Stand-in for the internet provider's PHP server, which no machine here can reach: a small working
// replacement on 127.0.0.1 (HTTPS, and plain HTTP that records any password sent over it) serving
// the endpoints this app calls. Its data live in memory, seeded from stubs/servidor/dados.json; each
// request's username and password are checked, what is sent is stored and returned later, and the
// e-mails it would send are kept in `emails`. Replies are one line of JSON, as the app reads them.
package servidor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** Self-signed certificate for 127.0.0.1, made once with the JDK's keytool, for the HTTPS stand-ins. */
object Certificado {
    private val senha = "stubs-servidor".toCharArray()

    private val chaves: KeyStore by lazy {
        val arquivo = File("target/stubs-servidor.p12")
        if (!arquivo.exists()) {
            arquivo.parentFile.mkdirs()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val processo = ProcessBuilder(keytool, "-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12", "-keystore", arquivo.path, "-storepass", String(senha), "-keypass", String(senha),
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30").redirectErrorStream(true).start()
            val saida = processo.inputStream.bufferedReader().readText()
            check(processo.waitFor() == 0) { saida }
        }
        KeyStore.getInstance("PKCS12").apply { arquivo.inputStream().use { load(it, senha) } }
    }

    fun servidor(): HttpsConfigurator {
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(chaves, senha) }
        return HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
    }

    /** Makes this process's HttpsURLConnections trust the stand-ins' certificate. */
    fun confiar() {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(chaves) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory)
    }
}

/** Writes a stand-in's reply: the text with 200, or 404 when there is none. */
internal fun responderTroca(troca: HttpExchange, resposta: String?) {
    val bytes = (resposta ?: "Not Found").toByteArray()
    troca.sendResponseHeaders(if (resposta == null) 404 else 200, bytes.size.toLong())
    troca.responseBody.use { it.write(bytes) }
}

class ServidorProvedor(arquivoDados: File = File("stubs/servidor/dados.json")) {

    val dados = JSONObject(arquivoDados.readText())
    /** E-mails the server sent: para, assunto, corpo. */
    val emails = ArrayList<JSONObject>()
    /** Paths that got a password over plain HTTP, which the app must not send. */
    val senhasSemTls = ArrayList<String>()
    private val imagens = HashMap<String, String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endereco get() = "http://127.0.0.1:${http.address.port}"
    val enderecoSeguro get() = "https://127.0.0.1:${https.address.port}"

    fun iniciar(): ServidorProvedor {
        https.httpsConfigurator = Certificado.servidor()
        Certificado.confiar()
        for (servidor in listOf(http, https)) {
            servidor.createContext("/") { atender(it) }
            servidor.start()
        }
        return this
    }

    fun parar() {
        http.stop(0)
        https.stop(0)
    }

    private fun atender(troca: HttpExchange) {
        val caminho = troca.requestURI.path
        val resposta: String? = synchronized(this) {
            if (caminho == "/app/gerencianet/boleto/imprimeboletodagerencianet.php") {
                paginaFatura(troca.requestURI.query.orEmpty().substringAfter("dadosboleto=", ""))
            } else {
                val corpo = troca.requestBody.bufferedReader().readText()
                if (troca !is HttpsExchange && "\"password\"" in corpo) senhasSemTls.add(caminho)
                responder(caminho, JSONObject(corpo.ifBlank { "{}" }))
            }
        }
        responderTroca(troca, resposta)
    }

    private fun clientes() = (0 until dados.getJSONArray("clientes").length()).map { dados.getJSONArray("clientes").getJSONObject(it) }

    private fun paginaFatura(numero: String): String? {
        val fatura = clientes().flatMap { lista(it, "faturas") }.firstOrNull { it.getString("boletonossonumero") == numero } ?: return null
        return "<html><body><h1>Fatura ${fatura.getString("boletonossonumero")}</h1><p>Valor: ${fatura.getString("valor")}</p>" +
            "<p>Vencimento: ${fatura.getString("vencimento")}</p><p>Linha digitável: ${fatura.getString("linhadigitavel")}</p></body></html>"
    }

    private fun lista(objeto: JSONObject, nome: String): List<JSONObject> {
        val array = objeto.getJSONArray(nome)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun status(ok: Boolean, mensagem: String) = JSONObject().put("sucesso", if (ok) "ok" else "erro").put("mensagemerro", mensagem)

    private fun comStatus(cabeca: JSONObject, itens: List<JSONObject>) = JSONArray().put(cabeca).apply { itens.forEach { put(it) } }.toString()

    private fun hoje() = SimpleDateFormat("dd-MM-yyyy").format(Date())

    private fun responder(caminho: String, pedido: JSONObject): String? {
        val cliente = clientes().firstOrNull {
            it.getString("username") == pedido.optString("username") && it.getString("password") == pedido.optString("password")
        }
        val objeto = caminho in RESPOSTA_OBJETO
        if (caminho !in RESPOSTA_OBJETO && caminho !in RESPOSTA_LISTA) return null
        if (cliente == null) {
            val recusa = status(false, "Usuário ou senha inválidos")
            if (caminho == LOGIN) recusa.put("nome", "")
            return if (objeto) recusa.toString() else comStatus(recusa, emptyList())
        }
        val ok = status(true, "Consulta realizada com sucesso")
        return when (caminho) {
            LOGIN -> ok.put("nome", cliente.getString("nome")).toString()
            "/redeflux/android/BuscaMensagemImportante.php" ->
                comStatus(ok, listOf(JSONObject().put("mensagem", dados.getString("mensagemimportante"))))
            "/app/android/buscafaturas.php" -> comStatus(ok, lista(cliente, "faturas"))
            "/app/android/boletogerencianet/emailgerencianetlinkpdfjson.php" -> {
                val numero = pedido.optString("boletonossonumero")
                if (lista(cliente, "faturas").none { it.getString("boletonossonumero") == numero }) {
                    comStatus(status(false, "Fatura não encontrada"), emptyList())
                } else {
                    enviarEmail(cliente.getString("email"), "Fatura $numero",
                        "PDF da fatura: $endereco/app/gerencianet/boleto/imprimeboletodagerencianet.php?dadosboleto=$numero")
                    comStatus(status(true, "E-mail enviado"), emptyList())
                }
            }
            "/portal/android/buscardocumentoscliente.php" -> comStatus(ok, lista(cliente, "documentos"))
            "/redeflux/android/androdenviardocumentocliente.php" -> {
                val imagem = pedido.optString("StringBase64")
                if (imagem.isEmpty()) {
                    comStatus(status(false, "Documento vazio"), emptyList())
                } else {
                    cliente.getJSONArray("documentos").put(JSONObject().put("imagembase64", imagem).put("dataregistro", hoje()))
                    comStatus(status(true, "Documento recebido"), emptyList())
                }
            }
            "/app/android/buscarservicos.php" ->
                comStatus(ok, (0 until dados.getJSONArray("servicos").length()).map { JSONObject().put("tiposervico", dados.getJSONArray("servicos").getString(it)) })
            "/app/android/salvaratendimento.php" -> {
                if (pedido.optString("tiposervico").isEmpty()) {
                    comStatus(status(false, "Selecione o tipo de serviço"), emptyList())
                } else {
                    cliente.getJSONArray("chamados").put(JSONObject().put("tiposervico", pedido.getString("tiposervico"))
                        .put("periodoatendimento", pedido.optString("periodoatendimento")).put("dataregistro", hoje())
                        .put("observacao", pedido.optString("observacao")).put("resposta", "").put("dataresposta", ""))
                    comStatus(status(true, "Chamado registrado com sucesso"), emptyList())
                }
            }
            "/app/android/buscachamados.php" -> comStatus(ok, lista(cliente, "chamados"))
            "/app/android/buscatermoadesaocliente.php" -> {
                val contratos = filtrar(lista(cliente, "contratos"), pedido, "termoadesaonumero")
                if (contratos.isEmpty()) return comStatus(status(false, "Contrato não encontrado"), emptyList())
                val empresa = dados.getJSONObject("empresa")
                for (campo in listOf("assinaturaempresa", "registrocontratocartorio", "registrocomodatocartorio")) ok.put(campo, empresa.getString(campo))
                comStatus(ok, contratos)
            }
            "/app/android/buscatermoaditivocliente.php", "/portal/android/buscatermoaditivocliente.php" -> {
                val aditivos = filtrar(lista(cliente, "aditivos"), pedido, "termoaditivonumero")
                if (aditivos.isEmpty()) return comStatus(status(false, "Termo aditivo não encontrado"), emptyList())
                comStatus(ok.put("assinaturaempresa", dados.getJSONObject("empresa").getString("assinaturaempresa")), aditivos)
            }
            "/portal/android/recebertermoadesaoclientebase64.php" -> receberImagem(cliente, pedido, "termoadesaobase64", "contratos", "termoadesaonumero", "adesao")
            "/app/android/recebercontratopermanenciabase64.php" -> receberImagem(cliente, pedido, "contratopermanenciabase64", "contratos", "termoadesaonumero", "permanencia")
            "/exemplo/android/receberaditivocontratualbase64.php" -> receberImagem(cliente, pedido, "termoaditivobase64", "aditivos", "termoaditivonumero", "aditivo")
            "/app/android/buscarrmoadesaoclientebase64.php" -> buscarImagem(pedido, "termoadesaonumero", "adesao")
            "/app/android/buscacontratopermanenciabase64.php" -> buscarImagem(pedido, "termoadesaonumero", "permanencia")
            "/app/android/buscarrmoaditivoclientebase64.php" -> buscarImagem(pedido, "termoaditivonumero", "aditivo")
            "/app/android/enviaremailcliente.php" -> {
                enviarEmail(pedido.optString("emailcliente"), pedido.optString("assunto"), pedido.optString("texto"))
                status(true, "E-mail enviado").toString()
            }
            else -> null
        }
    }

    private fun filtrar(itens: List<JSONObject>, pedido: JSONObject, campo: String): List<JSONObject> {
        val numero = pedido.optString(campo)
        return if (numero.isEmpty()) itens else itens.filter { it.getString(campo) == numero }
    }

    private fun enviarEmail(para: String, assunto: String, corpo: String) {
        emails.add(JSONObject().put("para", para).put("assunto", assunto).put("corpo", corpo))
    }

    private fun receberImagem(cliente: JSONObject, pedido: JSONObject, campoImagem: String, lista: String, campoNumero: String, tipo: String): String {
        val numero = pedido.optString(campoNumero)
        val imagem = pedido.optString(campoImagem).substringAfter("base64,")
        if (lista(cliente, lista).none { it.getString(campoNumero) == numero }) return status(false, "Documento $numero não encontrado").toString()
        if (imagem.isEmpty()) return status(false, "Imagem vazia").toString()
        imagens["$tipo:$numero"] = imagem
        return status(true, "Documento $numero recebido").toString()
    }

    private fun buscarImagem(pedido: JSONObject, campoNumero: String, tipo: String): String {
        val imagem = imagens["$tipo:${pedido.optString(campoNumero)}"]
            ?: return status(false, "Nenhuma imagem salva").put("imagembase64", "").toString()
        return status(true, "Imagem encontrada").put("imagembase64", imagem).toString()
    }

    companion object {
        private const val LOGIN = "/app/android/loginandroid.php"
        private val RESPOSTA_OBJETO = setOf(LOGIN, "/portal/android/recebertermoadesaoclientebase64.php",
            "/app/android/recebercontratopermanenciabase64.php", "/exemplo/android/receberaditivocontratualbase64.php",
            "/app/android/buscarrmoadesaoclientebase64.php", "/app/android/buscacontratopermanenciabase64.php",
            "/app/android/buscarrmoaditivoclientebase64.php", "/app/android/enviaremailcliente.php")
        private val RESPOSTA_LISTA = setOf("/redeflux/android/BuscaMensagemImportante.php", "/app/android/buscafaturas.php",
            "/app/android/boletogerencianet/emailgerencianetlinkpdfjson.php", "/portal/android/buscardocumentoscliente.php",
            "/redeflux/android/androdenviardocumentocliente.php", "/app/android/buscarservicos.php",
            "/app/android/salvaratendimento.php", "/app/android/buscachamados.php",
            "/app/android/buscatermoadesaocliente.php", "/app/android/buscatermoaditivocliente.php",
            "/portal/android/buscatermoaditivocliente.php")
    }
}
