/*
 * Shows a customer's invoices. The activity takes a username and password from the launching
 * intent and posts them as JSON to the server's buscafaturas.php endpoint on a background thread.
 * The reply is a JSON array whose entry 0 is a status object and whose later entries are invoices,
 * which become UserDto items for UsersAdapter on the UI thread. onCreate must run before
 * executePost, since it sets the credentials, contexto and the RecyclerView.
 */
package ralvovia.com.br.clientegigaflex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.Adapters.UsersAdapter
import dradevio.gigaflexinternet.dtos.UserDto

import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException, and
 * UsersAdapter receives it as its context.
 */
lateinit var contexto: Context
lateinit var ckbaixarpdf: RadioButton
lateinit var ckenviaremail: RadioButton

class FaturasClientes : AppCompatActivity() {

        private var recyclerView: RecyclerView? = null
        var username = ""
        var password = ""
        var nomecliente = "AAAA"

        fun web_page_open(urls: String) {
            val uri = Uri.parse(urls)
            val i = Intent(Intent.ACTION_VIEW, uri)
            startActivity(i);
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.faturasclientes)

            contexto = this
            // A missing extra gives null, which toString turns into the text "null", and that text
            // is then sent as the credential.
            username = intent.getStringExtra("username").toString()
            password = intent.getStringExtra("password").toString()
            nomecliente = intent.getStringExtra("nomecliente").toString()

            recyclerView = findViewById(R.id.recyclerView) as RecyclerView

            // This three-column grid stays until a reply arrives, when montarecicleview replaces
            // it with a linear list.
            val layoutManager = GridLayoutManager(contexto, 3)

            recyclerView!!.itemAnimator = DefaultItemAnimator()
            recyclerView!!.setLayoutManager(layoutManager)


        }

        /**
         * This must run on the UI thread because it changes the RecyclerView, so executePost calls
         * it inside uiThread.
         */
        fun montarecicleview (objjson: JSONArray) {
            val users = ImputarDadosRecicleView(objjson)
            val mAdapter = UsersAdapter(users, contexto)
            val manager = LinearLayoutManager(applicationContext)
            recyclerView?.setLayoutManager(manager)

            recyclerView?.setAdapter(mAdapter)
            mAdapter.notifyDataSetChanged()

        }

        fun ImputarDadosRecicleView (objjson: JSONArray): ArrayList<UserDto> {
            //definir variável de retorno
            var users: ArrayList<UserDto> = ArrayList()
            // Subtracting one leaves out the status entry. A 4-entry array gives indices 1..3 and
            // three UserDto items, while a 0- or 1-entry array gives an empty range and an empty
            // list. An invoice lacking any of the seven keys makes getString throw JSONException.
            var rangejson = objjson.length()
            rangejson = rangejson - 1
            // index 0 holds the status entry; the invoices start at index 1
            for (i in 1..rangejson) {
                var tiporecebimento = objjson.getJSONObject(i).getString("tiporecebimento")
                var origememissaoboleto = objjson.getJSONObject(i).getString("origememissaoboleto")
                var valor = objjson.getJSONObject(i).getString("valor")
                var vencimento = objjson.getJSONObject(i).getString("vencimento")
                var boletonossonumero = objjson.getJSONObject(i).getString("boletonossonumero")
                var pagavelonde = objjson.getJSONObject(i).getString("pagavelonde")
                var linhadigitavel = objjson.getJSONObject(i).getString("linhadigitavel")
                users.add(UserDto(boletonossonumero, valor, vencimento, tiporecebimento, pagavelonde, linhadigitavel))
            }
        return users
        }



        fun executePost(view: View) {
            try {
                val targetURL = enderecoservidorseguro + "/app/android/buscafaturas.php"
                // The URL and openConnection make no network contact, so they run on the calling
                // thread. Writing and reading happen inside doAsync.
                val url = URL(targetURL)
//create the connection
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.setRequestMethod("POST")
                urlConnection.setRequestProperty("Content-type", "application/json")
                urlConnection.setDoOutput(true)
//build the JSON payload
                val obj = JSONObject()
                obj.put("password", password)
                obj.put("username", username)

                val payload = obj.toString()
                doAsync {
                  try {

//send the POST out
                    val printout = PrintStream(urlConnection.getOutputStream())
                    printout.println(payload)
//connect
                    urlConnection.connect()
//read the response
                    val reader = Scanner(urlConnection.inputStream)
                    // Only the first line of the body is read, so the JSON array has to arrive on
                    // one line.
                    var response = reader.nextLine()
                    reader.close()
                    var objjson: JSONArray = JSONArray(response)
                    // Both status keys are read with getString, so if entry 0 lacks either one,
                    // control jumps to the inner catch.
                    var campo1: String = objjson.getJSONObject(0).getString("sucesso")
                    var campo2: String = objjson.getJSONObject(0).getString("mensagemerro")
                    // a reply with only the status entry (no invoices, or a refusal) has no index 1
                    var camponumeroboleto: String? = objjson.optJSONObject(1)?.getString("boletonossonumero")


                    uiThread {
                        Toast.makeText(it, campo2, Toast.LENGTH_LONG).show()
                        montarecicleview(objjson)

                    }
                  } catch (e: Exception) {
                    // Errors raised on the background thread are shown through uiThread.
                    uiThread { Toast.makeText(it, e.toString(), Toast.LENGTH_LONG).show() }
                  }


                }




            } catch (e: Exception
            ) {
                // This catches only failures before doAsync starts, such as a malformed URL built
                // from enderecoservidorseguro.
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
            }
        }

}
