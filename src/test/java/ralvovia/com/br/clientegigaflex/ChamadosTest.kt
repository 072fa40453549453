/*
 * Opens a support ticket end to end: waits for the service list from the server, tries to send
 * without choosing a service, then sends a complete ticket and finds it in "Meus Chamados" with
 * its type, period and observation. Every wait runs the main looper, where the background replies
 * arrive.
 */
package ralvovia.com.br.clientegigaflex

import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChamadosTest : TesteComServidor() {

    @Test
    fun abreChamadoEOListaDepois() {
        val tela = abrir(AbrirChamado::class.java)
        // The button is clicked only after the public reply holds a known service, or the spinner
        // would be built from an empty list.
        esperar("serviços carregados") { jsonDeRespostapublico.contains("Internet lenta") }
        clicar(tela, R.id.btnabrirchamado)
        val dialogo = ultimoDialogo()!!
        val servicos = dialogo.findViewById<Spinner>(R.id.meuspinner)
        // Index 0 is the placeholder text, so the real services start at position 1.
        assertEquals(listOf("--Selecione um Serviço--", "Sem conexão", "Internet lenta", "Mudança de endereço", "Troca de plano"),
            (0 until servicos.count).map { servicos.getItemAtPosition(it) })
        val mensagem = dialogo.findViewById<TextView>(R.id.txtmensagemTransacao)

        dialogo.findViewById<ImageView>(R.id.BtnEnviarChamado).performClick()
        // Sending with the placeholder still selected must be refused with this message in the
        // dialog.
        esperar("recusa sem serviço") { mensagem.text.toString() == "Selecione o tipo de serviço" }

        // Position 2 is "Internet lenta" in the list checked above.
        servicos.setSelection(2, false)
        dialogo.findViewById<EditText>(R.id.txtobservacao).setText("Cai à noite")
        dialogo.findViewById<RadioButton>(R.id.ck_periodotarde).isChecked = true
        // Spinner selection is applied through the looper, so the test waits for it before
        // sending.
        esperar("serviço escolhido") { servicos.selectedItemPosition == 2 }
        dialogo.findViewById<ImageView>(R.id.BtnEnviarChamado).performClick()
        esperar("chamado registrado") { mensagem.text.toString() == "Chamado registrado com sucesso" }

        // This button is wired only by android:onClick, so it is found by its text and not by id.
        botaoComTexto(tela.window.decorView, "Meus Chamados")!!.performClick()
        val chamado = linha(tela.findViewById<RecyclerView>(R.id.RecicleSolicitacoes), 0, 1).itemView
        assertEquals("Internet lenta", chamado.findViewById<TextView>(R.id.txttiposervico).text)
        assertEquals("TARDE", chamado.findViewById<TextView>(R.id.txtperiodoatendimento).text)
        chamado.performClick()
        // Clicking the row opens a dialog that shows the observation typed when the ticket was
        // opened.
        assertEquals("Cai à noite", ultimoDialogo()!!.findViewById<EditText>(R.id.txtconsultaobservacao).text.toString())
    }
}
