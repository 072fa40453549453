/*
 * Checks the login screen: empty fields are stopped locally with a toast, a wrong password shows
 * the server's message and opens nothing, and the right one opens the menu. The menu is built from
 * the intent that login started, so the name and the server's important message reach it.
 */
package ralvovia.com.br.clientegigaflex

import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : TesteComServidor() {

    /**
     * Returns the screen so callers can inspect what it started after the click.
     */
    private fun entrar(usuario: String, senha: String): ClienteRalvoviaLogin {
        val login = Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText(usuario)
        login.findViewById<EditText>(R.id.password).setText(senha)
        clicar(login, R.id.btnlogin)
        return login
    }

    @Test
    fun camposVaziosPedemUsuarioESenha() {
        // The user name is checked first, so an empty name with a valid password shows that
        // message.
        entrar("", "segredo1")
        assertEquals("Informe Seu Nome de Usuario", ShadowToast.getTextOfLatestToast())
        entrar("maria", "")
        assertEquals("Informe Sua Senha Pessoal", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun senhaErradaMostraMensagemDoServidor() {
        val login = entrar("maria", "errada")
        esperar("recusa do servidor") { ShadowToast.getTextOfLatestToast() == "Usuário ou senha inválidos" }
        // A refused login starts no activity.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun senhaCertaAbreMenuComNomeEMensagemImportante() {
        val login = entrar("maria", "segredo1")
        var menu: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept when first seen instead
        // of being read again.
        esperar("menu aberto") { shadowOf(login).nextStartedActivity?.also { menu = it } != null }
        assertEquals(ClienteRalvoviaMenu::class.java.name, menu!!.component!!.className)
        val tela: AppCompatActivity = Robolectric.buildActivity(ClienteRalvoviaMenu::class.java, menu).setup().get()
        // The subtitle is the client name the server returned at login.
        assertEquals("Maria da Silva", tela.supportActionBar!!.subtitle)
        // The dialog text must equal the mensagemimportante field in the server's data.
        esperar("mensagem importante") { textoDoDialogo(ultimoDialogo()) == provedor.dados.getString("mensagemimportante") }
    }
}
