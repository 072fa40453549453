/*
 * Shows a client's documents in a list. The launching intent supplies the username, password and
 * client name. The refresh button posts the credentials as JSON to the server on a background
 * thread. The reply is a JSON array: element 0 is a status entry and every later element is one
 * document. That reply is converted to a list of UserTo_Documentos and bound to the RecyclerView
 * through a new adapter. Another button opens DocumentoFotografar with the same three extras.
 */
package ralvovia.com.br.clientegigaflex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.Adapters_Documentos.AdaptadorDocumentos
import dradevio.gigaflexinternet.dtos_documentos.UserTo_Documentos

import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class DocumentosClientes : AppCompatActivity() {
    var username: String = ""
    var password: String = ""
    var nomecliente: String = "AAAA"

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for that URI.
     */
    fun web_page_open(urls: String) {
        val uri = Uri.parse(urls)
        val intents = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intents)
    }

    fun executePostBuscaDocumentos(contexto: Context) {
        lateinit var objjson: JSONArray
        try {
            val url = URL(enderecoservidorseguro + "/portal/android/buscardocumentoscliente.php")
            // Opening the connection here only builds the request object; nothing is sent until
            // the output stream is written inside doAsync, off the main thread.
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-type", "application/json")
            conn.doOutput = true
            val json = JSONObject()
            json.put("password", password)
            json.put("username", username)
            val strJson = json.toString()
            // Network work runs on a background thread, and the uiThread blocks bring results back
            // to the main thread, where views and toasts must be touched.
            doAsync() {
              try {
                val os = PrintStream(conn.outputStream)
                os.println(strJson)
                conn.connect()
                // Only the first line of the response body is read, so the whole JSON array has to
                // arrive on one line.
                val result = Scanner(conn.inputStream).use { it.nextLine() }
                objjson = JSONArray(result)
                // Index 0 carries the status entry of the response
                val sucesso = objjson.getJSONObject(0).getString("sucesso")
                // The server message is shown on every completed request, before the list is
                // rebuilt.
                var mensagemerro: String = objjson.getJSONObject(0).getString("mensagemerro")
                uiThread {
                    Toast.makeText(contexto, mensagemerro, Toast.LENGTH_LONG).show()
                    montarecicleviewdDocumentos(objjson)
                }
              } catch (e: Exception) {
                // Any failure on the background thread, whether I/O, JSON parsing or a missing
                // key, ends up here and is shown as toast text.
                uiThread { Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show() }
              }
            }
        } catch (e: Exception) {
            // Catches errors raised on the calling thread, such as a malformed URL or a failing
            // openConnection.
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    fun ImputarDadosRecicleViewDocumentos(objjson: JSONArray): ArrayList<UserTo_Documentos> {
        val listaboletos = ArrayList<UserTo_Documentos>()
        var imagembase64: String = ""
        var dataregistro: String = ""
        // Worked example: an array of length 4 gives tamanhosuperior 3, and the loop reads indices
        // 1 to 3, so 3 documents. An array of length 1 gives the range 1..0, which is empty, so
        // the list is empty.
        val tamanhosuperior = objjson.length() - 1
        // Documents start at index 1; index 0 is the status entry
        for (i in 1..tamanhosuperior) {
            imagembase64 = objjson.getJSONObject(i).getString("imagembase64")
            dataregistro = objjson.getJSONObject(i).getString("dataregistro")
            listaboletos.add(
                UserTo_Documentos(
                    dataregistro,
                    imagembase64

                )
            )
        }
        return listaboletos
    }

    fun montarecicleviewdDocumentos(objjson: JSONArray) {
        val adapter = AdaptadorDocumentos(ImputarDadosRecicleViewDocumentos(objjson))
        // Replaces the three-column grid set in onCreate with a single-column linear layout.
        findViewById<RecyclerView>(R.id.RecicleDocumentos)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleDocumentos)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documentos_clientes)
        // If an extra is missing, getStringExtra returns null, and toString() turns it into the
        // literal text "null".
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()
        nomecliente = intent.getStringExtra("nomecliente").toString()
        findViewById<TextView>(R.id.textnomecliente).text = "Cliente: " + nomecliente
        findViewById<RecyclerView>(R.id.RecicleDocumentos).itemAnimator = DefaultItemAnimator()
        // The three-column grid applies only until the first successful refresh swaps in a linear
        // layout.
        findViewById<RecyclerView>(R.id.RecicleDocumentos).layoutManager = GridLayoutManager(this, 3)
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            executePostBuscaDocumentos(it.context)
        }
        findViewById<ImageView>(R.id.btnEnviarDocumento).setOnClickListener {
            val context: Context = it.context
            val intent = Intent(this, DocumentoFotografar::class.java)
            intent.putExtra("username", username)
            intent.putExtra("password", password)
            intent.putExtra("nomecliente", nomecliente)
            startActivity(intent)
        }
    }
}

var jsonDeRespostapublicodocumentos: String = ""
