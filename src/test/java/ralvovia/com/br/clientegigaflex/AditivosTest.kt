/*
 * Checks the contract addendum flow against the local servers: refreshing the list, opening the
 * report from a row button, signing and sending it, and then fetching the saved image. A second
 * test checks that a signature saved for one row is not sent by another row's button. The base
 * class starts the servers before each test and, after it, fails if any password reached the
 * server without TLS.
 */
package ralvovia.com.br.clientegigaflex

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AditivosTest : TesteComServidor() {

    @Test
    fun termoAditivoListadoAssinadoEnviadoEMostradoSalvo() {
        // The list stays empty until the refresh button is clicked, so the click comes before any
        // row lookup.
        val lista = abrir(GestaoTermoAditivo::class.java)
        clicar(lista, R.id.BtnAtualizar)
        val relatorio = abrir(TermoAditivoRelatorio::class.java, intentDoBotao(lista, R.id.RecicleViewTermoAditivo, R.id.BtnRelatorioTermoAditivo, 2))
        // The two texts are the dialog expected before signing and the one expected after saving,
        // in that order.
        val linha = relatorioAssinadoEEnviado(relatorio, R.id.RecicleviewTermoAditivo, R.id.BtnEnviarTermoAditivoEmpresa,
            "Termo de Aditivo Ainda Não Assinado Pelo Cliente.", "Termo Aditivo Base64 Salvo")
        assertEquals("ADT-0001", linha.findViewById<TextView>(R.id.txttermoaditivonumero).text)
        // The witness CPFs are read from the row's own TextViews, so this checks that each witness
        // field lands in its slot.
        assertEquals("111.222.333-96", linha.findViewById<TextView>(R.id.txtcpftestemunha1).text)
        assertEquals("444.555.666-19", linha.findViewById<TextView>(R.id.txtcpftestemunha2).text)

        // Reuses the same list and row, so the saved image belongs to the addendum that was just
        // sent.
        val salva = abrir(ImagemBase64BuscarEmpresa::class.java, intentDoBotao(lista, R.id.RecicleViewTermoAditivo, R.id.BtnVerTermoAditivoSalvoEmpresa, 2))
        esperar("imagem salva") { textoDoDialogo(ultimoDialogo()) == "Imagem Base64 Recebida com Sucesso" }
        assertNotNull(salva.findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).background)
    }

    @Test
    fun imagemSalvaDeUmTermoNaoSaiPeloBotaoDoOutro() {
        // An empty termoaditivonumero lets the report load with more than one addendum row, giving
        // two rows to compare.
        val relatorio = abrir(TermoAditivoRelatorio::class.java, credenciais(TermoAditivoRelatorio::class.java).putExtra("termoaditivonumero", ""))
        assinar(relatorio)
        val lista = relatorio.findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)
        // Clicking row 0 saves the signature for that row only.
        linha(lista, 0, 2).itemView.performClick()
        assertEquals("Termo Aditivo Base64 Salvo", textoDoDialogo(ultimoDialogo()))
        lista.scrollToPosition(1)
        // Row 1 has no signature of its own, so its send button must refuse even though row 0
        // saved one.
        linha(lista, 1, 2).itemView.findViewById<View>(R.id.BtnEnviarTermoAditivoEmpresa).performClick()
        assertEquals("Clique na Tela e Salve antes de Enviaar", textoDoDialogo(ultimoDialogo()))
    }
}
