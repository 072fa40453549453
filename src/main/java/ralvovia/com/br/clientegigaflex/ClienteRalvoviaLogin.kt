/*
 * Runs the login screen and holds app-wide state: the version text, the logged-in credentials and
 * the server addresses that other screens build request URLs from. A tap on login checks that both
 * fields are filled and that network permissions are granted. It then posts the credentials as
 * JSON through veldetia.sendHTTPData with retornologon as the callback. On a reply whose sucesso
 * is "ok", chamamenu copies the credentials to the globals and opens ClienteRalvoviaMenu with them
 * and the client name as extras.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds only the prefix until onCreate adds the installed version name.
 */
var appVersaao : String = "Versão: "

/**
 * Set by chamamenu after a successful login, from the field contents at that moment.
 */
var nomeusuariologado: String =""
var senhausuariologado: String =""

// Endereço (esquema e host) de cada servidor; os caminhos ficam em cada chamada.
// Pedidos com usuário e senha vão só ao endereço seguro (https)
var enderecoservidor: String = "http://203.0.113.10"
var enderecoservidorseguro: String = "https://203.0.113.10"
var enderecogoogle: String = "https://maps.googleapis.com"

class ClienteRalvoviaLogin : AppCompatActivity() {

    lateinit var contexto: Context

    /**
     * The credentials are read from the fields again here, when the reply is handled, rather than
     * taken from the body that was sent.
     */
    fun chamamenu(nomecliente: String) {
        nomeusuariologado = findViewById<EditText>(R.id.username).text.toString()
        senhausuariologado = findViewById<EditText>(R.id.password).text.toString()
        val intent = Intent(this, ClienteRalvoviaMenu::class.java)
        intent.putExtra("username", findViewById<EditText>(R.id.username).text.toString())
        intent.putExtra("password", findViewById<EditText>(R.id.password).text.toString())
        intent.putExtra("nomecliente", nomecliente)
        try {
            startActivity(intent)
        }
        catch (ex:Exception)
        {
            veldetia.meualert(this.contexto,"erro MENU CHAMAR MANU", ex.toString(), "s")

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cliente_ralvovia_login)

        contexto=this
        try {
            // versionName comes from the installed package; a NameNotFoundException leaves the
            // text as the bare prefix.
            appVersaao = "Versão: " +  packageManager.getPackageInfo(packageName, 0).versionName  + " (28/08/2021)"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
        }
        findViewById<TextView>(R.id.TxtVersaoApp).text = appVersaao
        findViewById<Button>(R.id.btnlogin).setOnClickListener {
            // Checks run in order: user name, then password, then permissions; a login request is
            // sent only when all pass.
            if (findViewById<EditText>(R.id.username).text.isEmpty()) {
                Toast.makeText(this,"Informe Seu Nome de Usuario", Toast.LENGTH_LONG).show()
            }
            else
            {
                if (findViewById<EditText>(R.id.password).text.isEmpty()) {
                    Toast.makeText(this,"Informe Sua Senha Pessoal", Toast.LENGTH_LONG).show()
                }
                else
                {
                    if(!checkPermission())
                    {
                        Toast.makeText(this,"Sem permissao de acesso a Web. Tende de Novo...", Toast.LENGTH_LONG).show()
                    }
                    else{
                        logonChek()
                    }
                }
            }
        }
    }

    /**
     * Both INTERNET and ACCESS_NETWORK_STATE must be granted. If either is not, both are requested
     * and false is returned, so the user taps login again after answering.
     */
    fun checkPermission(): Boolean {
        val contextInternet: Context = this
        val resultonet = ContextCompat.checkSelfPermission(contextInternet, Manifest.permission.INTERNET)
        val resultonetstatus = ContextCompat.checkSelfPermission(contextInternet,Manifest.permission.ACCESS_NETWORK_STATE)

        if (resultonet != PackageManager.PERMISSION_GRANTED || resultonetstatus != PackageManager.PERMISSION_GRANTED ){
            requerepermissao()
            return false
        }
        return true
    }

    fun requerepermissao(){
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE), 1  )
        return
    }

    fun logonChek(){
        val data=JSONObject()
        // The Editable values are put as they are, and JSONObject writes them as quoted strings
        // through toString().
        data.put("password", findViewById<EditText>(R.id.password).text)
        data.put("username", findViewById<EditText>(R.id.username).text)
        val dadoparaenvio:String = data.toString()

        // retornologon receives the reply text and treats null as a connection failure.
        veldetia.sendHTTPData(contexto,enderecoservidorseguro + "/app/android/loginandroid.php",dadoparaenvio,::retornologon)

    }

    fun retornologon(resultado: String?) {
        if (resultado == null) {
            Toast.makeText(contexto, "Falha na Conexao...", Toast.LENGTH_LONG).show()
        }
        else {
            try {
                // The reply must be one JSON object with sucesso, mensagemerro and nome. getString
                // throws on any missing key, so a refusal without nome shows the exception text
                // instead of mensagemerro.
                val jsonObject = JSONObject(resultado)
                val resultonSucess: String = jsonObject.getString("sucesso")
                val resulmsg: String = jsonObject.getString("mensagemerro")
                val nomecliente: String = jsonObject.getString("nome")
                // Only the exact string "ok" counts as success; any other value shows
                // mensagemerro.
                if (resultonSucess == "ok") {
                    Toast.makeText(contexto,"LOGADO COM SUCESSO!!!", Toast.LENGTH_LONG).show()
                    chamamenu(nomecliente)
                }
                else
                {
                    Toast.makeText(contexto, resulmsg, Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON object, such as an error page
                Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }
}
