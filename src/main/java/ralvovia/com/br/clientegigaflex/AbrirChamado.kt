/*
 * Lets a logged-in client request a service visit and, through executePostAbrirChamado, list
 * earlier requests. onCreate takes the credentials and client name from the intent and starts a
 * service query whose raw reply lands in the top-level jsonDeRespostapublico. The dialog opened by
 * the button later builds its spinner from that string, so the query must have answered first.
 * Every request posts a JSON body with username and password to enderecoservidorseguro on a
 * background thread and reads back one line holding a JSON array. It takes the status from element
 * 0 and shows the message on the UI thread.
 */
package ralvovia.com.br.clientegigaflex

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.Adapters_abrirchamado.UsersAdapter_abrirchamado
import ralvovia.com.br.clientegigaflex.dtos_abrirchamado.UserDto_abrirchamado

import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

// Ultima resposta da consulta de servicos, usada para montar o spinner
var jsonDeRespostapublico: String = ""

class AbrirChamado : AppCompatActivity() {
    lateinit var contexto:Context
    var username: String? = ""
    var password: String? = ""
    var nomecliente: String? = "AAAA"
    /**
     * Hands the address to whichever app handles ACTION_VIEW for it.
     */
    fun web_page_open(urls: String) {
        val uri = Uri.parse(urls)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Queries the available services. The connection object is built on the calling thread, while
     * writing the body and reading the reply happen inside doAsync.
     */
    fun executePostBuscaServicos(contexto:Context) {
        try {
            val url = URL(enderecoservidorseguro + "/app/android/buscarservicos.php")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-type", "application/json")
            urlConnection.doOutput = true // Triggers POST.

            val jsonParam = JSONObject()
            jsonParam.put("password",password)
            jsonParam.put("username",username)

            doAsync {
              try {
                PrintStream(urlConnection.outputStream).println(jsonParam.toString())
                urlConnection.connect()

                // Recebe a Resposta do PHP, API, é Retornada sempre um codigo , em JSON, para informar como
                // Foi o processamento, se deu erro ou foi Bem Sucedido
                val streamjson = Scanner(urlConnection.inputStream).nextLine()
                // Only the first line of the reply is read, so the whole JSON array has to arrive
                // on one line. It is stored before parsing, so even a reply that fails to parse
                // replaces the previous one.
                jsonDeRespostapublico =streamjson
                val objjsonservicos = JSONArray(streamjson)
                val sucesso = objjsonservicos.getJSONObject(0).getString("sucesso")
                val mensagemerro = objjsonservicos.getJSONObject(0).getString("mensagemerro")
                // Toasts need the main thread, hence uiThread; the message comes from element 0,
                // the status object.
                uiThread {
                    Toast.makeText(
                        contexto,
                        mensagemerro,
                        Toast.LENGTH_LONG
                    ).show()
                }
              } catch (e: Exception) {
                // Network, read or parse failures inside the background block end up here and are
                // shown as the exception text.
                uiThread { Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show() }
              }
            }


        } catch (e: Exception) {

            // This catch only gets failures from building the URL or opening the connection
            // object, since the rest runs later on another thread.
            val mensagemerro = e.toString()
            Toast.makeText(
                this,
                mensagemerro,
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /**
     * Order matters: the credentials must be read before executePostBuscaServicos uses them. That
     * query is started here so its reply can be stored before the user opens the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abrir_chamado)
        contexto = this
        username = intent.getStringExtra("username")
        password = intent.getStringExtra("password")
        nomecliente = intent.getStringExtra("nomecliente")

        val txtnomecliente = findViewById<TextView>(R.id.textnomecliente)
        txtnomecliente.setText("Cliente: "+nomecliente)
        findViewById<RecyclerView>(R.id.RecicleSolicitacoes).setItemAnimator(DefaultItemAnimator())
        // The list is a three-column grid until montarecicleviewAbrirChamado swaps in a
        // single-column LinearLayoutManager.
        findViewById<RecyclerView>(R.id.RecicleSolicitacoes).setLayoutManager(GridLayoutManager(this, 3))
        //FAZENDO UMA CONSULTA AOS SERVIÇOS DISPONIVEIS
        executePostBuscaServicos(this)

        var btnabrirchamado = findViewById<ImageView>(R.id.btnabrirchamado)
        // Each tap inflates a fresh dialog. Its spinner, send and close handlers all work on this
        // dialog's own views and on the servicoabrirchamado captured below.
        btnabrirchamado.setOnClickListener {
            // Holds the service chosen in this dialog; empty means none was picked, and that empty
            // value is what gets sent.
            var servicoabrirchamado = ""
            val mDialogview = LayoutInflater.from(it.context).inflate(R.layout.abrir_chamado_inclusao, null)
            val mBuilder = AlertDialog.Builder(it.context).setView(mDialogview).setTitle("Enviar Chamado")
            val mAlertDialog = mBuilder.show()
            val context = it.context
            // Parses jsonDeRespostapublico as it stands now, so the spinner shows whatever the
            // last service query stored.
            MontaMeuSpinner(mDialogview,context)
            mDialogview.findViewById<Spinner>(R.id.meuspinner).setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapter: AdapterView<*>, view: View, position: Int, id: Long) {
                    val servrecuperado = adapter.getItemAtPosition(position).toString()
                    // The placeholder entry is mapped back to an empty service name.
                    if(servrecuperado.equals("--Selecione um Serviço--")){
                        servicoabrirchamado = ""
                    }else{
                        servicoabrirchamado = servrecuperado
                    }
                }
                override fun onNothingSelected(adapter: AdapterView<*>) {
                }
            }
            )
            // Sends one request to open a ticket with the note, the chosen service and the period.
            // The reply goes into the dialog's status text rather than a toast, and the dialog
            // stays open.
            mDialogview.findViewById<ImageView>(R.id.BtnEnviarChamado).setOnClickListener {
                val observacaochamado = mDialogview.findViewById<EditText>(R.id.txtobservacao).text.toString()
                try {
                    val url = URL(enderecoservidorseguro + "/app/android/salvaratendimento.php")
                    val urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "POST"
                    urlConnection.setRequestProperty("Content-type", "application/json")
                    urlConnection.doOutput = true // Triggers POST.

                    val jsonParam = JSONObject()
                    jsonParam.put("password",password)
                    jsonParam.put("username",username)
                    jsonParam.put("observacao",observacaochamado)
                    jsonParam.put("tiposervico",servicoabrirchamado)
                    // MANHA is sent only when the morning button is checked; any other state,
                    // including none checked, sends TARDE.
                    val periodo =
                    if(mDialogview.findViewById<RadioButton>(R.id.ck_periodomanha).isChecked()) "MANHA";else "TARDE"
                    jsonParam.put("periodoatendimento",periodo)

                    // Shown right away, then replaced by the server's mensagemerro or the
                    // exception text once the background request ends.
                    mDialogview.findViewById<TextView>(R.id.txtmensagemTransacao).setText("Enviando Mensagem")
                    doAsync {
                      try {
                        PrintStream(urlConnection.outputStream).println(jsonParam.toString())
                        urlConnection.connect()

                        val streamjson = Scanner(urlConnection.inputStream).nextLine()
                        val objjsonservicos = JSONArray(streamjson)
                        val sucesso = objjsonservicos.getJSONObject(0).getString("sucesso")
                        val mensagemerro = objjsonservicos.getJSONObject(0).getString("mensagemerro")
                        uiThread {
                            mDialogview.findViewById<TextView>(R.id.txtmensagemTransacao).setText(mensagemerro)
                        }
                      } catch (e: Exception) {
                        uiThread { mDialogview.findViewById<TextView>(R.id.txtmensagemTransacao).setText(e.toString()) }
                      }
                    }


                } catch (e: Exception) {
                    val mensagemerro = e.toString()
                    mDialogview.findViewById<TextView>(R.id.txtmensagemTransacao).setText(mensagemerro)
                }
            }
            mDialogview.findViewById<ImageView>(R.id.BtnSairChado).setOnClickListener {
                mAlertDialog.dismiss()
            }
        }
    }

    /**
     * Runs the same service query as executePostBuscaServicos, with the activity passed in for
     * credentials and toasts. Its reply is only toasted and is not stored in
     * jsonDeRespostapublico, so it does not change the spinner.
     */
    private fun executePostBuscaServicosChamado(chamado: AbrirChamado) {
        try {
            val url = URL(enderecoservidorseguro + "/app/android/buscarservicos.php")
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-type", "application/json")
            urlConnection.doOutput = true // Triggers POST.

            val jsonParam = JSONObject()
            jsonParam.put("password",chamado.password)
            jsonParam.put("username",chamado.username)

            chamado.doAsync {
              try {
                PrintStream(urlConnection.outputStream).println(jsonParam.toString())
                urlConnection.connect()

                val streamjson = Scanner(urlConnection.inputStream).nextLine()
                val objjsonservicos = JSONArray(streamjson)
                val sucesso = objjsonservicos.getJSONObject(0).getString("sucesso")
                val mensagemerro = objjsonservicos.getJSONObject(0).getString("mensagemerro")
                uiThread {
                    Toast.makeText(
                        chamado,
                        mensagemerro,
                        Toast.LENGTH_LONG
                    ).show()
                }
              } catch (e: Exception) {
                uiThread { Toast.makeText(chamado, e.toString(), Toast.LENGTH_LONG).show() }
              }
            }


        } catch (e: Exception) {
            val mensagemerro = e.toString()
            Toast.makeText(
                chamado,
                mensagemerro,
                Toast.LENGTH_LONG
            ).show()
        }
    }



    /**
     * Builds the spinner list: the placeholder first, then the tiposervico of each later element.
     * A reply with a status object and two services gives i in 1..2 and three entries. A reply
     * with only the status gives the empty range 1..0, leaving just the placeholder.
     */
    private fun MontaMeuSpinner(view: View,context: Context) {
        val objjsonservicos = JSONArray(jsonDeRespostapublico)

        val items = mutableListOf<String>()
        items.add("--Selecione um Serviço--")
        // A posição 0 traz o status da resposta, os serviços começam na 1
        for (i in 1..objjsonservicos.length() - 1) {
            val queroesseservico = objjsonservicos.getJSONObject(i).getString("tiposervico")
            items.add(queroesseservico)
        }
        val adapt = ArrayAdapter(context, android.R.layout.simple_spinner_item, items)
        adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The adapter is set on the spinner inside the given dialog view, not on the activity
        // layout.
        view.findViewById<Spinner>(R.id.meuspinner).setAdapter(adapt)
    }

/**
 * Shows the ticket list from a buscachamados reply as a single-column list. The safe calls make
 * this do nothing when the current layout has no RecicleSolicitacoes.
 */
fun montarecicleviewAbrirChamado(objjson: JSONArray){
        val adapter = UsersAdapter_abrirchamado(ImputarDadosRecicleViewAbrirChamado(objjson) )
        findViewById<RecyclerView>(R.id.RecicleSolicitacoes)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleSolicitacoes)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Turns each element after the status object into one row. getString throws JSONException when
     * a key is missing, so one incomplete ticket stops the whole list from being built.
     */
    fun ImputarDadosRecicleViewAbrirChamado(objjson: JSONArray): ArrayList<UserDto_abrirchamado> {
        val vendedor = ArrayList<UserDto_abrirchamado>()
        // A posição 0 traz o status da resposta, os chamados começam na 1
        for (i in 1..objjson.length()-1) {
            var tiposervico = objjson.getJSONObject(i).getString("tiposervico")
            var periodoatendimento = objjson.getJSONObject(i).getString("periodoatendimento")

            var datrechamado = objjson.getJSONObject(i).getString("dataregistro")
            var observacaodocliente = objjson.getJSONObject(i).getString("observacao")
            var respostachamado = objjson.getJSONObject(i).getString("resposta")


            var datarespostachamado = objjson.getJSONObject(i).getString("dataresposta")
            // Arguments go in the order type, period, note, registration date, answer, answer
            // date, and must stay in step with the UserDto_abrirchamado constructor.
            vendedor.add(UserDto_abrirchamado(tiposervico,periodoatendimento,observacaodocliente,datrechamado,respostachamado,datarespostachamado))
        }
        return vendedor
    }

    /**
     * Fetches the client's earlier tickets. On the main thread it toasts the status message and
     * rebuilds the list from the same parsed array.
     */
    fun executePostAbrirChamado(view: View) {
    try {
        val url = URL(enderecoservidorseguro + "/app/android/buscachamados.php")
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("Content-type", "application/json")
        urlConnection.doOutput = true // Triggers POST.

        val jsonParam = JSONObject()
        jsonParam.put("password",password)
        jsonParam.put("username",username)

        doAsync {
          try {
            PrintStream(urlConnection.outputStream).println(jsonParam.toString())
            urlConnection.connect()

            val streamjson = Scanner(urlConnection.inputStream).nextLine()
            val objjson = JSONArray(streamjson)
            val sucesso = objjson.getJSONObject(0).getString("sucesso")
            val mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")
            uiThread {
                // Inside uiThread, it is the activity that started doAsync, used here as the Toast
                // context.
                Toast.makeText(it, mensagemerro, Toast.LENGTH_LONG).show()
                montarecicleviewAbrirChamado(objjson)
            }
          } catch (e: Exception) {
            uiThread { Toast.makeText(it, e.toString(), Toast.LENGTH_LONG).show() }
          }
        }
    } catch (e: Exception) {
        // As in the other requests, only setup errors on the calling thread reach this catch.
        val mensagemerro = e.toString()
        Toast.makeText(
            this,
            mensagemerro,
            Toast.LENGTH_LONG

        ).show()
    }


}
}
