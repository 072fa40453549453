/*
 * Exercises the veldetia helpers and EditTextMask, with a Robolectric login screen as the context:
 * date checks, number formatting, Base64 image round trips, dialogs, network failures,
 * connectivity and a CPF mask. Results of background work are awaited with esperar, and dialogs
 * are read back through ultimoDialogo and textoDoDialogo.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.EditTextMask
import VeldeTia.veldetia
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VeldetiaTest {

    /**
     * Lazy, so only tests that use tela build the activity; JUnit makes a new test instance for
     * each test, so each such test gets a fresh screen.
     */
    private val tela by lazy { Robolectric.buildActivity(ClienteRalvoviaLogin::class.java).setup().get() }

    /**
     * Solid red PNG of the given size, encoded with NO_WRAP so the Base64 text holds no line
     * breaks.
     */
    private fun pngBase64(largura: Int, altura: Int): String {
        val saida = ByteArrayOutputStream()
        Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, saida)
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP)
    }

    @Test
    fun datasNoPadraoDiaMesAno() {
        assertTrue(veldetia.ValidaData("dd-MM-yyyy", "25-05-2018"))
        // 31 February must fail, so the check is strict; a lenient parse would roll the date over
        // to 3 March 2018.
        assertFalse(veldetia.ValidaData("dd-MM-yyyy", "31-02-2018"))
        // A year-first text must fail against the day-first pattern.
        assertFalse(veldetia.ValidaData("dd-MM-yyyy", "2018-05-25"))
        assertEquals(SimpleDateFormat("dd-MM-yyyy").format(Date()), veldetia.DataSistema())
    }

    @Test
    fun formatarnumeroArredondaParaCimaEAceitaVirgula() {
        // The comma is read as a decimal point, and rounding goes toward positive infinity: 2.341
        // gives 2.35, while -2.349 gives -2.34, not -2.35.
        assertEquals("2.35", veldetia.formatarnumero(tela, "2,341", "0.00"))
        assertEquals("-2.34", veldetia.formatarnumero(tela, "-2.349", "0.00"))
        assertEquals("0.10", veldetia.formatarnumero(tela, "0.1", "0.00"))
        // Text that is not a number gives "0.00" and a dialog naming the exception.
        assertEquals("0.00", veldetia.formatarnumero(tela, "abc", "0.00"))
        assertTrue(textoDoDialogo(ultimoDialogo()).contains("NumberFormatException"))
    }

    @Test
    fun imagemBase64VaiAoImageViewEVolta() {
        val imagem = ImageView(tela)
        veldetia.imputarbase64toimagem(tela, imagem, pngBase64(800, 200))
        // The 800 by 200 image comes back 400 by 400, so the round trip resizes to a fixed square
        // whatever the aspect ratio.
        val volta = decodificar(veldetia.imagemtobase64(imagem, tela))
        assertEquals(400, volta.width)
        assertEquals(400, volta.height)
        val meio = volta.getPixel(200, 200)
        // The thresholds leave room for colour loss in the round trip; the centre pixel only has
        // to stay clearly red.
        assertTrue(Color.red(meio) > 200 && Color.green(meio) < 50)

        // Empty input gives a toast instead of an exception, and an ImageView with no image
        // converts to "".
        veldetia.imputarbase64toimagem(tela, ImageView(tela), "")
        assertEquals("String Base64 Vazia", ShadowToast.getTextOfLatestToast())
        assertEquals("", veldetia.imagemtobase64(ImageView(tela), tela))
        assertEquals("Sem Imagem a Converter para Base64", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dialogoMostraImagemBase64EFecha() {
        veldetia.meudialogfragmentverimg(tela, "Documento", pngBase64(30, 20))
        val dialogo = ultimoDialogo()!!
        // The image is expected as the view's background.
        assertNotNull(dialogo.findViewById<ImageView>(R.id.dialogimagem).background)
        dialogo.findViewById<Button>(R.id.BtnSairMeuDialog).performClick()
        assertFalse(dialogo.isShowing)
    }

    @Test
    fun vistaETelaViramJpegBase64DoMesmoTamanho() {
        val botao = tela.findViewById<View>(R.id.btnlogin)
        // The decoded image must match the view's size pixel for pixel, and the whole window must
        // match in the same way.
        val vista = decodificar(veldetia.View_To_BitmapBase64(tela, botao))
        assertEquals(botao.width to botao.height, vista.width to vista.height)
        val janela = tela.window.decorView
        val inteira = decodificar(veldetia.activity_to_bitmapbase64(tela, janela))
        assertEquals(janela.width to janela.height, inteira.width to inteira.height)
    }

    @Test
    fun alertaSimOuNaoEntregaAEscolha() {
        var escolha = ""
        veldetia.meualert(tela, "Confirmar", "Enviar agora?", "SN") { escolha = it }
        (ultimoDialogo() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets any work posted to the main looper run before the choice is checked; the positive
        // button must deliver "S".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("S", escolha)
    }

    @Test
    fun falhaDeRedeChegaAQuemChamou() {
        // An unreachable address; executePost reports failure as text starting with "ERRO->",
        // while sendHTTPData hands back null, so envio starts non-null.
        val semServidor = "$SEM_SERVIDOR/x.php"
        var post: String? = null
        var envio: String? = "sem resposta"
        veldetia.executePost(semServidor, "{}") { post = it }
        veldetia.sendHTTPData(tela, semServidor, "{}") { envio = it }
        esperar("falhas entregues") { post != null && envio == null }
        assertTrue(post!!.startsWith("ERRO-> java.net.ConnectException"))
        // enviarhttp reports failure as an alert that shows the exception text.
        veldetia.enviarhttp(tela, semServidor, "{}")
        esperar("alerta de erro no envio") { textoDoDialogo(ultimoDialogo()).startsWith("java.net.ConnectException") }
    }

    @Test
    fun conexaoDisponivelSoComWifiCelularOuCabo() {
        // Robolectric's default active network counts as available; once its capabilities are
        // Bluetooth only, the check must turn false.
        assertTrue(veldetia.ConexaoDisponivel(tela))
        val gerente = tela.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val bluetooth = ShadowNetworkCapabilities.newInstance()
        shadowOf(bluetooth).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        shadowOf(gerente).setNetworkCapabilities(gerente.activeNetwork, bluetooth)
        assertFalse(veldetia.ConexaoDisponivel(tela))
    }

    @Test
    fun convertStreamToStringJuntaAsLinhas() {
        // Lines are joined with nothing between them, and the trailing line break is dropped.
        assertEquals("abc", veldetia.convertStreamToString(tela, "a\nb\nc\n".byteInputStream()))
    }

    @Test
    fun mascaraDeCpfPreenchidaAoDigitar() {
        val campo = EditText(tela)
        EditTextMask.iniciar(campo, EditTextMask.FORMAT_CPF)
        // Digits are appended one at a time so the mask reacts after each; the 11 digits come out
        // as 123.456.789-09.
        for (digito in "12345678909") campo.append(digito.toString())
        assertEquals("123.456.789-09", campo.text.toString())
    }
}
