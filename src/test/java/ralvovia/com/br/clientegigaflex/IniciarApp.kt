package ralvovia.com.br.clientegigaflex

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start here (Robolectric is its host): starts the server stand-ins, opens the launcher
 * screen and writes target/tela-login.png. With -Dusuario=... -Dsenha=... it types them, taps
 * "Entrar" and, when the server lets the user in, opens the menu and writes target/tela-menu.png.
 * Run by name only: mvn test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IniciarApp {

    @Test
    fun iniciar() {
        val (provedor, google) = iniciarServidores()
        try {
            // Android grants the manifest's normal permissions at install
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
            val login = Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get()
            val usuario = System.getProperty("usuario")
            if (usuario != null) {
                login.findViewById<EditText>(R.id.username).setText(usuario)
                login.findViewById<EditText>(R.id.password).setText(System.getProperty("senha", ""))
            }
            salvarTela(login, "target/tela-login.png")
            if (usuario == null) return
            login.findViewById<Button>(R.id.btnlogin).performClick()
            esperar("resposta do servidor") { ShadowToast.getTextOfLatestToast() != null }
            println("Resposta: " + ShadowToast.getTextOfLatestToast())
            val proxima = shadowOf(login).nextStartedActivity ?: return
            val menu = Robolectric.buildActivity(ClienteRalvoviaMenu::class.java, proxima).setup().get()
            esperar("mensagem importante") { ultimoDialogo()?.isShowing == true }
            println("Menu: ${menu.supportActionBar?.title} - ${menu.supportActionBar?.subtitle}; ${textoDoDialogo(ultimoDialogo())}")
            salvarTela(menu, "target/tela-menu.png")
        } finally {
            provedor.parar()
            google.parar()
        }
    }

    private fun salvarTela(activity: Activity, caminho: String) {
        val tela = activity.window.decorView
        val imagem = Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)
        tela.draw(Canvas(imagem))
        File(caminho).outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tela salva em $caminho")
    }
}
