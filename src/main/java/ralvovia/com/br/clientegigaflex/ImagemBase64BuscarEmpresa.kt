/*
 * Shows a document image loaded from a server and lets the user email it to a customer. onCreate
 * reads the titles, customer details, request URL and JSON body from the intent. It clears the
 * image view's background and asks veldetia.httpbuscabase64toimage to fill that view. The send
 * button reads the image back as base64, embeds it in an HTML message and posts it to the email
 * endpoint with the logged-in user's credentials.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONObject

class ImagemBase64BuscarEmpresa : AppCompatActivity() {

    lateinit var contexto:Context

    var Titulo = ""

    var Subtitulo = ""

    var urlString = ""
    var stringjson = ""
    var emailcliente = ""
    var nomecliente = ""
    var TituloEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagem_base64_buscar_empresa)

        contexto = this

        Titulo = intent.getStringExtra("Titulo").toString()
        Subtitulo = intent.getStringExtra("Subtitulo").toString()
        nomecliente = intent.getStringExtra("nomecliente").toString()
        emailcliente = intent.getStringExtra("emailcliente").toString()
        TituloEmail = intent.getStringExtra("TituloEmail").toString()

        findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).setBackground(null);
        val actionbar = supportActionBar
        // The !! throws if the activity's theme provides no action bar.
        actionbar!!.title = Titulo

        actionbar.subtitle = Subtitulo

        urlString = intent.getStringExtra("urlString").toString()
        stringjson = intent.getStringExtra("stringjson").toString()

        veldetia.httpbuscabase64toimage(contexto, urlString, stringjson,findViewById<ImageView>(R.id.ImgRelatorioOsSalvo))

        findViewById<ImageView>(R.id.BtnEnviarEmailCliente).setOnClickListener {
            // onCreate clears this background to null, so the email is built only once something
            // has set a background on the view; until then this alert is shown.
            if(findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).getBackground() == null){
                veldetia.meualert(it.getContext(), "Enviar documento Email Cliente", "Sem Documento a Enviar", "Ok")
            }
            else {
                val imagem64 = veldetia.imagemtobase64(findViewById<ImageView>(R.id.ImgRelatorioOsSalvo), it.getContext())
                // The image goes inline as a PNG data URI, so the message body grows with the
                // image size.
                var texto = "Caro(a) Cliente " + nomecliente + ", <br><br><br>" +
                        " Abaixo seu " + TituloEmail + " <br><br><br>" +
                        "<img src='data:image/png;base64," + imagem64 +"'>"
                val dadosemail = JSONObject()
                dadosemail.put("password", senhausuariologado)
                dadosemail.put("username", nomeusuariologado)
                dadosemail.put("emailcliente", emailcliente)
                dadosemail.put("assunto", TituloEmail)
                dadosemail.put("texto", texto)
                veldetia.enviarhttp(it.getContext(), enderecoservidorseguro + "/app/android/enviaremailcliente.php", dadosemail.toString())

            }

        }
    }
}
