/*
 * Covers invoices: listing them, then the dialog of each row copying the barcode line, opening the
 * bill page in a browser and asking for it by e-mail. A second test checks the toasts for a
 * refused login and for no server. The bill page is read over HTTP from the local server to
 * confirm it names the invoice.
 */
package ralvovia.com.br.clientegigaflex

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FaturasTest : TesteComServidor() {

    @Test
    fun listaFaturasEDialogoCopiaVerEBaixar() {
        val tela = abrir(FaturasClientes::class.java)
        // The search button is wired only by android:onClick, so it is found by its text.
        botaoComTexto(tela.window.decorView, "Buscar Faturas")!!.performClick()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerView)
        val primeira = linha(lista, 0, 2)
        assertEquals("100231", primeira.itemView.findViewById<TextView>(R.id.txtboleto).text)

        primeira.itemView.performClick()
        val dialogo = ultimoDialogo()!!
        dialogo.findViewById<Button>(R.id.btncopiarcodigobarras).performClick()
        // The copy button puts the digitable line on the system clipboard as the first item.
        val copiada = (tela.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("34191.09008 63571.277308 71444.640008 5 87650000009990", copiada)

        dialogo.findViewById<Button>(R.id.btnverfatura).performClick()
        val navegador = shadowOf(tela).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navegador.action)
        // The browser intent points at the server's bill page with the invoice number as
        // dadosboleto.
        assertEquals("$enderecoservidor/app/gerencianet/boleto/imprimeboletodagerencianet.php?dadosboleto=100231", navegador.dataString)
        // Fetching the URL proves the page exists and is for this invoice.
        assertTrue(URL(navegador.dataString).readText().contains("Fatura 100231"))

        // The PDF button asks the server to mail the bill, so the check reads the address the
        // server recorded.
        dialogo.findViewById<Button>(R.id.btnbaixarfaturapdf).performClick()
        esperar("e-mail da fatura") { ShadowToast.getTextOfLatestToast() == "EMAIL ENVIADO COM SUCESSO!!!" }
        assertEquals("maria@example.com", provedor.emails.single().getString("para"))

        linha(lista, 1, 2).itemView.performClick()
        ultimoDialogo()!!.findViewById<Button>(R.id.btncopiarcodigobarras).performClick()
        // The second invoice has no digitable line, so copying shows an alert instead.
        assertEquals("Linha Digitavel Inexistente", textoDoDialogo(ultimoDialogo()))
    }

    @Test
    fun semFaturasOuSemServidorAvisa() {
        // Only the password extra is changed, so the server refuses the login.
        val tela = abrir(FaturasClientes::class.java, credenciais(FaturasClientes::class.java).putExtra("password", "errada"))
        val buscar = botaoComTexto(tela.window.decorView, "Buscar Faturas")!!
        buscar.performClick()
        esperar("recusa do servidor") { ShadowToast.getTextOfLatestToast() == "Usuário ou senha inválidos" }
        // A refused search leaves the list with no rows.
        assertEquals(0, tela.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // The same button is clicked again after the address changes, so the second click fails to
        // connect.
        enderecoservidorseguro = SEM_SERVIDOR
        buscar.performClick()
        esperar("falha de conexão") { ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException") }
    }
}
