/*
 * Covers the contract screens: the contract list and where each row button leads, the adhesion and
 * permanence reports signed and sent, the saved image shown and mailed, and how each screen reacts
 * when no server answers or the reply is not JSON. Most tests start from contratos(), which opens
 * the list and refreshes it, then pass the intent of a row button to the next screen. The local
 * server records each e-mail, so the tests can read who it went to and what it said.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ContratosTest : TesteComServidor() {

    /**
     * Refreshes right after opening, because the list is filled only by BtnAtualizar.
     */
    private fun contratos(): GestaoContratos = abrir(GestaoContratos::class.java).also { clicar(it, R.id.BtnAtualizar) }

    /**
     * Opens the saved-image screen with the intent that the given row button builds.
     */
    private fun imagemSalva(botao: Int): ImagemBase64BuscarEmpresa =
        abrir(ImagemBase64BuscarEmpresa::class.java, intentDoBotao(contratos(), R.id.RecicleViewContrato, botao, 2))

    /**
     * Waits for the success dialog and then for a background on the image view, which shows the
     * Base64 image was decoded and set.
     */
    private fun imagemSalvaMostrada(botao: Int): ImagemBase64BuscarEmpresa = imagemSalva(botao).also {
        esperar("imagem salva") { textoDoDialogo(ultimoDialogo()) == "Imagem Base64 Recebida com Sucesso" }
        assertNotNull(it.findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).background)
    }

    @Test
    fun listaContratosECadaBotaoAbreSuaTela() {
        val tela = contratos()
        val primeira = linha(tela.findViewById(R.id.RecicleViewContrato), 0, 2).itemView
        assertEquals("2021-0001", primeira.findViewById<TextView>(R.id.txttermoadesaonumero).text)
        // The two image buttons open the same screen; only the extras they carry differ.
        val telas = mapOf(R.id.BtnRelatorioTermoAdesao to ContratoRelatorioBandaLarga::class.java.name,
            R.id.BtnFidelidade to ContratoFidelidadeRelatorio::class.java.name,
            R.id.BtnVerRelatorioImg to ImagemBase64BuscarEmpresa::class.java.name,
            R.id.BtnVerRelatorioFidelidadeImg to ImagemBase64BuscarEmpresa::class.java.name)
        for ((botao, classe) in telas) {
            val intent = intentDoBotao(tela, R.id.RecicleViewContrato, botao, 2)
            assertEquals(classe, intent.component!!.className)
            // The report screens carry termoadesaonumero, while the image screens carry the
            // contract inside stringjson, so either must name 2021-0001.
            assertTrue((intent.getStringExtra("termoadesaonumero") ?: intent.getStringExtra("stringjson")!!).contains("2021-0001"))
        }
    }

    @Test
    fun semImagemSalvaMostraErroENaoEnviaEmail() {
        // Only the fidelity image is missing on the server, so the search ends in the error
        // dialog.
        val tela = imagemSalva(R.id.BtnVerRelatorioFidelidadeImg)
        esperar("resposta da busca") { textoDoDialogo(ultimoDialogo()) == "Erro ao Buscar Imagem base64" }
        clicar(tela, R.id.BtnEnviarEmailCliente)
        // With no image loaded, the e-mail button stops before any request, and the server's
        // e-mail list stays empty.
        assertEquals("Sem Documento a Enviar", textoDoDialogo(ultimoDialogo()))
        assertTrue(provedor.emails.isEmpty())
    }

    /** Refresh with no server, then a reply that is not JSON: an alert each time, and the wait closed. */
    private fun falhaAvisada(tela: Activity, espera: veldetia.MeuProgressBar, retorno: (String?) -> Unit, aviso: String) {
        // Refreshing after enderecoservidorseguro has been changed reaches nothing, so the screen
        // shows its own error alert.
        clicar(tela, R.id.BtnAtualizar)
        esperar("aviso sem servidor") { textoDoDialogo(ultimoDialogo()) == aviso }
        // The progress dialog must be closed on failure as well, or it would stay over the alert.
        assertFalse(espera.mAlertDialog!!.isShowing)
        // Calling the reply handler straight with HTML tests parsing without any server.
        retorno("<html>erro</html>")
        // The alert text is the exception's toString, which starts with its class name.
        assertTrue(textoDoDialogo(ultimoDialogo()).startsWith("org.json.JSONException"))
    }

    @Test
    fun semServidorOuRespostaInvalidaAvisaEFechaAEspera() {
        // urlString overrides the address the image screen asks, pointing it where nothing
        // listens.
        abrir(ImagemBase64BuscarEmpresa::class.java, intentDoBotao(contratos(), R.id.RecicleViewContrato, R.id.BtnVerRelatorioImg, 2)
            .putExtra("urlString", "$SEM_SERVIDOR/app/android/buscarrmoadesaoclientebase64.php"))
        esperar("aviso sem servidor") { textoDoDialogo(ultimoDialogo()).startsWith("java.net.ConnectException") }
        // Only the newest dialog is still showing, so the progress dialog was closed before the
        // error appeared.
        assertEquals(listOf(ultimoDialogo()), ShadowDialog.getShownDialogs().filter { it.isShowing })

        // Changed only after contratos() has already loaded through the working server, so later
        // refreshes fail.
        enderecoservidorseguro = SEM_SERVIDOR
        abrir(GestaoContratos::class.java).let { falhaAvisada(it, it.progressobar, it::retornoJsonContrato, "Erro ao Buscar Contratos") }
        abrir(ContratoRelatorioBandaLarga::class.java).let { falhaAvisada(it, it.progressobar, it::retornoJsonContrato, "Erro ao Buscar Contratos") }
        abrir(ContratoFidelidadeRelatorio::class.java).let { falhaAvisada(it, it.progressobar, it::retornoJsonContrato, "Erro ao Buscar Contratos") }
        abrir(GestaoTermoAditivo::class.java).let { falhaAvisada(it, it.progressobar, it::retornoJsonTermoAditivo, "Erro ao Buscar Termo Aditivo") }
        abrir(TermoAditivoRelatorio::class.java).let { falhaAvisada(it, it.progressobar, it::retornoJsonTermoAditivo, "Erro ao Buscar Termo Aditivo") }
    }

    @Test
    fun termoDeAdesaoAssinadoEnviadoMostradoEEnviadoPorEmail() {
        val relatorio = abrir(ContratoRelatorioBandaLarga::class.java, intentDoBotao(contratos(), R.id.RecicleViewContrato, R.id.BtnRelatorioTermoAdesao, 2))
        val linha = relatorioAssinadoEEnviado(relatorio, R.id.RecicleviewTermoAdesaoCBL, R.id.BtnEnviarEmpresa,
            "Contrato Permanência Ainda Não Assinado Pelo Cliente.", "Operação Realizada Com Sucesso.")
        // The adhesion report lists two loaned items under its row.
        assertEquals(2, linha.findViewById<RecyclerView>(R.id.RecicleViewEquipamentosComodato).adapter!!.itemCount)

        val salva = imagemSalvaMostrada(R.id.BtnVerRelatorioImg)
        clicar(salva, R.id.BtnEnviarEmailCliente)
        esperar("e-mail enviado") { textoDoDialogo(ultimoDialogo()) == "Enviado com Sucesso" }
        // single() also fails if the send produced more than one e-mail.
        val email = provedor.emails.single()
        assertEquals("maria@example.com", email.getString("para"))
        // The subject keeps the HTML entity for the accented letter as sent.
        assertEquals("Termo de Ades&atilde;o: 2021-0001", email.getString("assunto"))
        assertTrue(email.getString("corpo").contains("<img src='data:image/png;base64,"))
    }

    @Test
    fun contratoDePermanenciaAssinadoEEnviado() {
        val relatorio = abrir(ContratoFidelidadeRelatorio::class.java, intentDoBotao(contratos(), R.id.RecicleViewContrato, R.id.BtnFidelidade, 2))
        val linha = relatorioAssinadoEEnviado(relatorio, R.id.RecicleviewContratoPermanencia, R.id.BtnEnviarFidelidadeEmpresa,
            "Contrato Permanência Ainda Não Assinado Pelo Cliente.", "Operação Realizada Com Sucesso.")
        // The permanence report lists one other benefit under its row.
        assertEquals(1, linha.findViewById<RecyclerView>(R.id.RecicleOutrasVantagens).adapter!!.itemCount)
        imagemSalvaMostrada(R.id.BtnVerRelatorioFidelidadeImg)
    }
}
