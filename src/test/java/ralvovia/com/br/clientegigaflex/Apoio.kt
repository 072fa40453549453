package ralvovia.com.br.clientegigaflex

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servidor.ServidorGoogle
import servidor.ServidorProvedor

/** Starts the server stand-ins on 127.0.0.1 and points the app's address settings at them. */
fun iniciarServidores(): Pair<ServidorProvedor, ServidorGoogle> {
    val provedor = ServidorProvedor().iniciar()
    val google = ServidorGoogle().iniciar()
    enderecoservidor = provedor.endereco
    enderecoservidorseguro = provedor.enderecoSeguro
    enderecogoogle = google.endereco
    return provedor to google
}

/** An address where nothing listens: a request to it fails to connect. */
const val SEM_SERVIDOR = "https://127.0.0.1:1"

/** Runs the main looper until the condition holds (background work posts its results there). */
fun esperar(descricao: String, condicao: () -> Boolean) {
    val limite = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < limite) {
        shadowOf(Looper.getMainLooper()).idle()
        if (runCatching(condicao).getOrDefault(false)) return
        Thread.sleep(20)
    }
    fail("não aconteceu: $descricao")
}

fun ultimoDialogo(): Dialog? = ShadowDialog.getLatestDialog()

/** The text a dialog shows: an alert's message or the EditText of layout_meudialog. */
fun textoDoDialogo(dialogo: Dialog?): String =
    dialogo?.findViewById<EditText>(R.id.txtmensagemmeudialog)?.text?.toString()
        ?: dialogo?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

/** Base of the tests that reach the server stand-ins, with the manifest's normal permissions granted. */
abstract class TesteComServidor {
    lateinit var provedor: ServidorProvedor
    lateinit var google: ServidorGoogle

    @Before
    fun iniciar() {
        val servidores = iniciarServidores()
        provedor = servidores.first
        google = servidores.second
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        nomeusuariologado = "maria"
        senhausuariologado = "segredo1"
    }

    @After
    fun parar() {
        provedor.parar()
        google.parar()
        assertEquals("senha enviada sem TLS", emptyList<String>(), provedor.senhasSemTls)
    }

    fun credenciais(classe: Class<*>) = Intent(RuntimeEnvironment.getApplication(), classe)
        .putExtra("username", "maria").putExtra("password", "segredo1").putExtra("nomecliente", "Maria da Silva")
        .putExtra("termoadesaonumero", "2021-0001").putExtra("termoaditivonumero", "ADT-0001")

    fun <T : Activity> abrir(classe: Class<T>, intent: Intent = credenciais(classe)): T = Robolectric.buildActivity(classe, intent).setup().get()
}

fun clicar(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

/** The view holder at a position once the list has that many rows. */
fun linha(lista: RecyclerView, posicao: Int, total: Int): RecyclerView.ViewHolder {
    esperar("$total linhas") { lista.adapter?.itemCount == total && lista.findViewHolderForAdapterPosition(posicao) != null }
    return lista.findViewHolderForAdapterPosition(posicao)!!
}

/** A view of the screen by its text, for the buttons that only android:onClick wires. */
fun botaoComTexto(raiz: View, texto: String): View? = when {
    raiz is TextView && raiz.text.toString() == texto -> raiz
    raiz is ViewGroup -> (0 until raiz.childCount).firstNotNullOfOrNull { botaoComTexto(raiz.getChildAt(it), texto) }
    else -> null
}

fun decodificar(base64: String): Bitmap = Base64.decode(base64, Base64.NO_WRAP).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
