/*
 * Shows one numbered additive term of a client's contract, fetched from a web service, and lets
 * the user collect the client's signature for it. onCreate reads the credentials and term number
 * from the launching Intent and wires two buttons. The refresh button and a returned signature
 * both call BuscarTermoAditivoNoWebService, which shows a progress dialog and passes
 * retornoJsonTermoAditivo as the callback. That callback checks the status object at index 0, then
 * ajustarrecicleview turns the remaining elements into list items. Every item built carries the
 * current assinaturacliente, so a signature shows up only after the next fetch.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import oblator.Adapter_RelatorioTermoAditivo
import oblator.classetermoaditivo

class TermoAditivoRelatorio : AppCompatActivity() {

    lateinit var contexto:Context
    lateinit var username:String
    lateinit var password:String
    lateinit var progressobar: veldetia.MeuProgressBar
    /**
     * Stays empty until onActivityResult stores a returned signature. It is then sent back to the
     * signing screen and copied into every item built by ajustarrecicleview.
     */
    var assinaturacliente = ""
    /**
     * Identifies the term in both the request body and the signing screen's documentonumero extra.
     */
    var termoaditivonumero = ""


    /*******************************************************************************
     * Chamadas de Permissões*
     */
    fun checkPermission(): Boolean {
        // Both storage permissions must be granted for this to return true. Otherwise it starts
        // the permission request, which answers asynchronously, and returns false, so a caller has
        // to check again later.
        val READSTORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val WRITESTORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return if (READSTORAGE == PackageManager.PERMISSION_GRANTED && WRITESTORAGE == PackageManager.PERMISSION_GRANTED){
            true
        }else{
            requerepermissao()
            false
        }
    }
    fun requerepermissao(){
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),1)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_termo_aditivo_relatorio)
        contexto = this

        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")
        findViewById<TextView>(R.id.txtdatahoje).text = "  Hoje: "+ veldetia.DataSistema()


        findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo).itemAnimator = DefaultItemAnimator()
        // Three columns apply only until data arrives: ajustarrecicleview replaces this with a
        // single-column LinearLayoutManager.
        findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo).layoutManager =  GridLayoutManager(this, 3)

        // Kotlin's toString on a null String? gives the text "null", so a missing extra becomes
        // "null" rather than empty and is sent to the server that way.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()
        termoaditivonumero = intent.getStringExtra("termoaditivonumero").toString()

        findViewById<ImageView>(R.id.BtnAssinarCliente).setOnClickListener {
            val intent = Intent(this, AssinaturaColher::class.java)
            intent.putExtra("assinaturacliente", assinaturacliente)
            intent.putExtra("documentonumero", termoaditivonumero)
            intent.putExtra("nomedocumento", "Termo Aditivo ao Contrato")
            try {
                // Request code 1 is the code onActivityResult checks before accepting a signature.
                this.startActivityForResult(intent, 1)
            } catch (e: IOException) {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }

        }

        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            try {
                // onCreate fetches nothing itself; the list stays empty until this button is
                // pressed or a signature comes back.
                BuscarTermoAditivoNoWebService()
            } catch (mer: Exception) {
                veldetia.meualert(contexto, "Erro ao Buscar Termo Aditivo", mer.toString(), "OK")
            }

        }
    }




    fun BuscarTermoAditivoNoWebService(){
        val jsonObject = JSONObject()
        jsonObject.put("password", password)
        jsonObject.put("username", username)
        jsonObject.put("termoaditivonumero", termoaditivonumero)
        // Yields a body such as {"password":"…","username":"…","termoaditivonumero":"…"}.
        val daddos = jsonObject.toString()
        // Both branches of retornoJsonTermoAditivo close this dialog, so each response, including
        // null, dismisses it.
        progressobar.ShowDialog()
        veldetia.sendHTTPData(contexto, enderecoservidorseguro + "/portal/android/buscatermoaditivocliente.php", daddos, ::retornoJsonTermoAditivo)

    }

    /**
     * A null reply is treated as a failed request. A non-null reply is parsed as an array whose
     * element 0 holds sucesso and mensagemerro. mensagemerro is read even on success, so if it is
     * missing, the JSONException branch raises an alert instead of showing the list.
     */
    fun retornoJsonTermoAditivo(retornobusca: String?){
        if(retornobusca!=null) {
            veldetia.meutoast(contexto, "Busca Contratos Completada")
            progressobar.FecharDialog()
            try {
                var objjson = JSONArray(retornobusca)
                val sucesso: String = objjson.getJSONObject(0).getString("sucesso")
                val mensagemerro: String = objjson.getJSONObject(0).getString("mensagemerro")
                // Only the exact string "ok" counts as success; any other value shows the server's
                // mensagemerro.
                if (sucesso == "ok") {
                    try {
                        ajustarrecicleview(objjson)
                    } catch (e: Exception) {
                        veldetia.meualert(contexto, "erro ao buscar Termo Aditivo", e.toString(), "OK")
                    }

                } else {
                    veldetia.meualert(contexto, "Erro ao Buscar Termo Aditivo", mensagemerro, "Ok")
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page or []
                veldetia.meualert(contexto, "Erro ao Buscar Termo Aditivo", e.toString(), "Ok")
            }
        } else {
            progressobar.FecharDialog()
            veldetia.meualert(contexto, "Erro ao Buscar Termo Aditivo", "Erro ao Buscar Termo Aditivo", "Ok")
        }
    }

    @Throws(JSONException::class)
    fun ajustarrecicleview(objjson: JSONArray){
        var listaobjetotermoaditivo = ArrayList<classetermoaditivo>()
        // The company-signature status comes once from the status object and is shared by every
        // item.
        val statusassinaturaempresa: String = objjson.getJSONObject(0).getString("assinaturaempresa")
        var cont = objjson.length()
        // o primeiro elemento traz apenas o status; os termos começam no índice 1
        for (i in 1.. cont - 1){
            // Arguments are positional, so their order must match classetermoaditivo's
            // constructor. The two empty strings and "N" are fixed values passed for every item.
            var objclasse =  classetermoaditivo(
                objjson.getJSONObject(i).getString("termoaditivonumero"),
                objjson.getJSONObject(i).getString("termoadesaonumero"),
                objjson.getJSONObject(i).getString("nomecliente"),
                objjson.getJSONObject(i).getString("enderecoinstalacao"),
                objjson.getJSONObject(i).getString("enderecocobranca"),
                objjson.getJSONObject(i).getString("cpfcliente"),
                objjson.getJSONObject(i).getString("telefonescliente"),
                objjson.getJSONObject(i).getString("celularcliente"),
                objjson.getJSONObject(i).getString("emailcliente"),
                objjson.getJSONObject(i).getString("clientepessoafisica"),
                objjson.getJSONObject(i).getString("franquia"),
                objjson.getJSONObject(i).getString("identidade_ie_cliente"),
                objjson.getJSONObject(i).getString("profissaocliente"),
                objjson.getJSONObject(i).getString("descricaonomeplano"),
                objjson.getJSONObject(i).getString("velocidade"),
                objjson.getJSONObject(i).getString("garantiabanda"),
                objjson.getJSONObject(i).getString("mensalidadevalor"),
                objjson.getJSONObject(i).getString("formacobranca"),
                objjson.getJSONObject(i).getString("mesesvalidadecontrato"),
                objjson.getJSONObject(i).getString("testemunha1_nome"),
                objjson.getJSONObject(i).getString("testemunha1_cpf"),
                objjson.getJSONObject(i).getString("testemunha1_assinatura"),
                objjson.getJSONObject(i).getString("testemunha2_nome"),
                objjson.getJSONObject(i).getString("testemunha2_cpf"),
                objjson.getJSONObject(i).getString("testemunha2_assinatura"),
                objjson.getJSONObject(i).getString("ipcedido"),
                objjson.getJSONObject(i).getString("datacontrato"),
                statusassinaturaempresa,
                assinaturacliente,
                "",
                "",
                "N",
                objjson.getJSONObject(i).getString("nascimentocliente"),
                objjson.getJSONObject(i).getString("vencimento"))
            listaobjetotermoaditivo.add(objclasse)
        }

        // A new adapter receives the credentials, so what it does with username and password
        // depends on Adapter_RelatorioTermoAditivo.
        val adapter_termoaditivo = Adapter_RelatorioTermoAditivo(listaobjetotermoaditivo, contexto, username, password)
        findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)?.adapter = adapter_termoaditivo
        adapter_termoaditivo.notifyDataSetChanged()

    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        // This toast appears for every result, including a cancelled signature, before the outcome
        // is checked.
        Toast.makeText(contexto, "Assinando Documento", Toast.LENGTH_SHORT).show()
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            // A RESULT_OK reply must carry an Intent, or data!! throws. A missing "assinatura"
            // extra is stored as the text "null".
            assinaturacliente = data!!.getStringExtra("assinatura").toString()
            Toast.makeText(contexto, "Assinatura Colhida - Atualizando a Lista", Toast.LENGTH_SHORT).show()
            // Refetching rebuilds every item so each one carries the new assinaturacliente.
            BuscarTermoAditivoNoWebService()
        }else{
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }

        }
}
