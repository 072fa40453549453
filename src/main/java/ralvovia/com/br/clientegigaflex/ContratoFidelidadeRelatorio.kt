/*
 * Shows a customer's permanence contract for one adhesion term, fetched from a web service and
 * listed in a RecyclerView through Adapter_ContratoPermanencia. onCreate reads the term number and
 * credentials from the launching Intent and wires two buttons; nothing is fetched until the
 * refresh button is pressed or a signature comes back. A fetch runs BuscarContratosNoWebService,
 * then sendHTTPData, then retornoJsonContrato, then completarreciclecontratos, which rebuilds the
 * contract lists and sets a new adapter. The sign button opens AssinaturaColher with request code
 * 1, and onActivityResult keeps the returned signature in assinaturacliente and fetches again, so
 * the next contract built carries that signature.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import VeldeTia.veldetia.DataSistema
import VeldeTia.veldetia.meualert
import VeldeTia.veldetia.meutoast
import VeldeTia.veldetia.sendHTTPData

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

import oblator.Adapter_ContratoPermanencia
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

class ContratoFidelidadeRelatorio : AppCompatActivity() {

    /**
     * Set in onCreate and used later by the HTTP callback for dialogs, toasts and the adapter.
     */
    lateinit var contexto : Context
    /**
     * Shown just before each request and closed in retornoJsonContrato on both the null and
     * non-null paths.
     */
    lateinit var progressobar : veldetia.MeuProgressBar
    lateinit var idusuario : String

    /**
     * Assigned only in completarreciclecontratos, just before the adapter is built, so it is read
     * only after a successful load.
     */
    lateinit var dados_contratoprogramacao : classecontratoprogramacao

    /**
     * Replaced by the "termoadesaonumero" extra in onCreate, which is null if the launcher did not
     * supply it; it is sent both in the request body and to the signature screen.
     */
    var termoadesaonumero: String? = ""
    /**
     * Starts empty and changes only in onActivityResult; every classecontrato built afterwards
     * takes this value, so it lives in memory only until the activity is gone.
     */
    var assinaturacliente: String? = ""
    /**
     * These lists are replaced with new instances on each load rather than cleared.
     */
    var arraydadoscotrato: ArrayList<classecontrato> = ArrayList()
    var arraydadosequipamentoscotrato: ArrayList<classecontratoequipamentoscomodato> = ArrayList()
    var arrayoutrasvantagems: ArrayList<classecontratooutrasvantagens> = ArrayList()
    /**
     * Fixed value passed as the first argument to both classecontratoprogramacao and
     * classecontrato.
     */
    var idcliente = "000"
    /**
     * Both credentials come from Intent extras, go into every request body and are handed to the
     * adapter.
     */
    var username : String? = ""
    var password : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrato_fidelidade_relatorio)
        contexto = this
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")
        val txtdatahoje = findViewById<TextView>(R.id.txtdatahoje)
        txtdatahoje.text = "  Hoje: " + DataSistema()

        val RecicleviewContratoPermanencia = findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)
        RecicleviewContratoPermanencia.itemAnimator = DefaultItemAnimator()
        // The three-column grid applies only until the first load, because
        // completarreciclecontratos swaps in a LinearLayoutManager.
        val GerenciadorLayout = GridLayoutManager(this, 3)
        val RecicleviewContratoPermanencia2 = findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)
        RecicleviewContratoPermanencia2.layoutManager = GerenciadorLayout


        val intent = this.intent
        termoadesaonumero = intent.getStringExtra("termoadesaonumero")
        username = intent.getStringExtra("username")
        password = intent.getStringExtra("password")

        val botaoassinar= findViewById<ImageView>(R.id.BtnAssinarCliente)
        botaoassinar.setOnClickListener {
            // This local intent shadows the activity's intent read above.
            val intent = Intent(this, AssinaturaColher::class.java)

            intent.putExtra("assinaturacliente", assinaturacliente)
            intent.putExtra("documentonumero", termoadesaonumero)
            intent.putExtra("nomedocumento", "Contrato Permanência ao Termo Adesão")
            try {
                // Request code 1 is the value onActivityResult checks to accept the signature.
                startActivityForResult(intent, 1)
            } catch (e: IOException) {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }

        val botaoatualiar= findViewById<ImageView>(R.id.BtnAtualizar)
        botaoatualiar.setOnClickListener {
            try {
                // Only errors raised while building and starting the request reach this catch;
                // problems in the reply are reported inside retornoJsonContrato.
                BuscarContratosNoWebService()
            }catch (err : Exception) {
                meualert(contexto, "Erro ao Buscar Contrato", err.toString(), "OK")
            }
        }
    }

    /**
     * Returns true only when both storage permissions are granted; otherwise it starts the system
     * request and returns false at once, before the user answers.
     */
    fun checkPermission(): Boolean{
        return if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            true
        }else{
            requerepermissao()
            false
        }
    }

    fun requerepermissao(){
        // Reuses request code 1, but permission results and activity results arrive through
        // different callbacks, so the signature handling is not triggered by this.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    /**
     * Expects a two-object array: object 0 holds the status fields and the company's signature and
     * registry data, and object 1 holds the contract with nested "equipamentoscomodato" and
     * "outrasvantagens" arrays, for example
     * [{"sucesso":"ok","mensagemerro":"",...},{"termoadesaonumero":"55",...}]. Any missing key
     * makes getString or getJSONArray throw, which the caller shows in an alert.
     */
    fun completarreciclecontratos(objjson: JSONArray) {

        //dados dos contratos
        arraydadoscotrato = ArrayList()
        // Fresh lists keep a repeated load from appending to the previous results.
        arraydadosequipamentoscotrato = ArrayList()
        arrayoutrasvantagems = ArrayList()

        // Object 0 is the same object whose "sucesso" and "mensagemerro" the caller has already
        // read.
        val assinaturaempresa = objjson.getJSONObject(0).getString("assinaturaempresa")
        val registrocontratocartorio = objjson.getJSONObject(0).getString("registrocontratocartorio")
        val registrocomodatocartorio = objjson.getJSONObject(0).getString("registrocomodatocartorio")

        dados_contratoprogramacao = classecontratoprogramacao(idcliente, registrocontratocartorio, registrocomodatocartorio, assinaturaempresa)

        // This local shadows the field, so the child records below are linked by the server's term
        // number, not the one from the Intent.
        val termoadesaonumero = objjson.getJSONObject(1).getString("termoadesaonumero")
        val nomecliente = objjson.getJSONObject(1).getString("nomecliente")
        val enderecocliente = objjson.getJSONObject(1).getString("enderecocliente")
        val numeroendcliente = objjson.getJSONObject(1).getString("numeroendcliente")
        val bairrocliente = objjson.getJSONObject(1).getString("bairrocliente")
        val complementoendcli = objjson.getJSONObject(1).getString("complementoendcli")
        val cidadeendcli = objjson.getJSONObject(1).getString("cidadeendcli")
        val cepcliente = objjson.getJSONObject(1).getString("cepcliente")
        val cpfcliente = objjson.getJSONObject(1).getString("cpfcliente")
        val telefonescliente = objjson.getJSONObject(1).getString("telefonescliente")
        val celularcliente = objjson.getJSONObject(1).getString("celularcliente")
        val emailcliente = objjson.getJSONObject(1).getString("emailcliente")
        val ufendcli = objjson.getJSONObject(1).getString("ufendcli")
        val clientepessoafisica = objjson.getJSONObject(1).getString("clientepessoafisica")
        val franquia = objjson.getJSONObject(1).getString("franquia")
        val referenciaenderecocliente = objjson.getJSONObject(1).getString("referenciaenderecocliente")
        val identidade_ie_cliente = objjson.getJSONObject(1).getString("identidade_ie_cliente")
        val profissaocliente = objjson.getJSONObject(1).getString("profissaocliente")
        val descricaonomeplano = objjson.getJSONObject(1).getString("descricaonomeplano")
        val velocidade = objjson.getJSONObject(1).getString("velocidade")
        val garantiadebanda = objjson.getJSONObject(1).getString("garantiadebanda")
        val instalacaoqtdparcelas = objjson.getJSONObject(1).getString("instalacaoqtdparcelas")
        val valorinstalacao = objjson.getJSONObject(1).getString("valorinstalacao")
        val valordaparcela = objjson.getJSONObject(1).getString("valordaparcela")
        val mensalidadevalor = objjson.getJSONObject(1).getString("mensalidadevalor")
        val formacobranca = objjson.getJSONObject(1).getString("formacobranca")
        val mesesvalidadecontrato = objjson.getJSONObject(1).getString("mesesvalidadecontrato")
        val testemunha1_nome = objjson.getJSONObject(1).getString("testemunha1_nome")
        val testemunha1_cpf = objjson.getJSONObject(1).getString("testemunha1_cpf")
        val testemunha1_assinatura = objjson.getJSONObject(1).getString("testemunha1_assinatura")
        val testemunha2_nome = objjson.getJSONObject(1).getString("testemunha2_nome")
        val testemunha2_cpf = objjson.getJSONObject(1).getString("testemunha2_cpf")
        val testemunha2_assinatura = objjson.getJSONObject(1).getString("testemunha2_assinatura")
        val ipcedido = objjson.getJSONObject(1).getString("ipcedido")
        val datacontrato = objjson.getJSONObject(1).getString("datacontrato")
        val planodefidelidade = objjson.getJSONObject(1).getString("planodefidelidade")
        val isencaonainstalacao = objjson.getJSONObject(1).getString("isencaonainstalacao")
        val usernameacessocliente = objjson.getJSONObject(1).getString("usernameacessocliente")
        val passwordacessocliente = objjson.getJSONObject(1).getString("passwordacessocliente")
        val nascimentocliente = objjson.getJSONObject(1).getString("nascimentocliente")
        val vencimento = objjson.getJSONObject(1).getString("vencimento")
        // These three values are always sent as empty strings, not read from the reply.
        val outrasclausulas = ""
        val registrocontratocartoriocliente = ""
        val registrocomodatocartoriocliente = ""

        var contrato : classecontrato

        // Arguments are positional, so their order must follow the classecontrato constructor
        // exactly; the "N" and the final empty string are fixed values.
        contrato = classecontrato(
            idcliente, termoadesaonumero, nomecliente, enderecocliente, numeroendcliente,
            bairrocliente, complementoendcli, cidadeendcli, cepcliente, cpfcliente,
            telefonescliente, celularcliente, emailcliente, ufendcli, clientepessoafisica,
            franquia, referenciaenderecocliente, identidade_ie_cliente, profissaocliente,
            descricaonomeplano, velocidade, garantiadebanda, instalacaoqtdparcelas, valorinstalacao,
            valordaparcela, mensalidadevalor, formacobranca, mesesvalidadecontrato,
            testemunha1_nome, testemunha1_cpf, testemunha1_assinatura,
            testemunha2_nome, testemunha2_cpf, testemunha2_assinatura, ipcedido,
            datacontrato, planodefidelidade, isencaonainstalacao,
            outrasclausulas,
            assinaturacliente,
            registrocontratocartoriocliente,
            registrocomodatocartoriocliente,
            "N",
            usernameacessocliente,
            passwordacessocliente,
            nascimentocliente,
            vencimento,
            ""
        )
        // The contract list therefore always holds exactly one entry after a successful load.
        arraydadoscotrato.add(contrato)


        //Gravar Equipamentos em Comodato
        var idcomodato : String
        var descricaotipoequipamento : String
        var serialequipamento : String
        var valorequipamento : String

        // The same variable is reused for the advantages array further down.
        var arra = objjson.getJSONObject(1).getJSONArray("equipamentoscomodato")

        // For an empty array the range is 0..-1, so the loop body never runs and the list stays
        // empty.
        for (fo in 0..(arra.length() - 1)) {

            // Equipment ids are left blank; each row is tied to the contract only by
            // termoadesaonumero.
            idcomodato = ""
            descricaotipoequipamento = arra.getJSONObject(fo).getString("descricaotipoequipamento")
            serialequipamento = arra.getJSONObject(fo).getString("serialequipamento")
            valorequipamento = arra.getJSONObject(fo).getString("valorequipamento")

            var dadoscomodato : classecontratoequipamentoscomodato
            dadoscomodato = classecontratoequipamentoscomodato(idcomodato,
                termoadesaonumero, descricaotipoequipamento, serialequipamento, valorequipamento )

            arraydadosequipamentoscotrato.add(dadoscomodato)
        }


        //Gravar Outras Vantagens no Contrato
        var idoutravantagem : String
        var descricaobeneficio : String
        var valorfinal : String
        var valororiginal : String
        var valorbeneficio : String

        arra = objjson.getJSONObject(1).getJSONArray("outrasvantagens")

        for (fo in 0..(arra.length() - 1)) {

            idoutravantagem = ""
            descricaobeneficio = arra.getJSONObject(fo).getString("descricaobeneficio")
            // The fields are read in a different order than they are declared, but they are passed
            // to the constructor as original, benefit, final.
            valororiginal= arra.getJSONObject(fo).getString("valororiginal")
            valorbeneficio= arra.getJSONObject(fo).getString("valorbeneficio")
            valorfinal = arra.getJSONObject(fo).getString("valorfinal")


            var dadosoutrasvantagems : classecontratooutrasvantagens
            dadosoutrasvantagems = classecontratooutrasvantagens(idoutravantagem,
                termoadesaonumero, descricaobeneficio, valororiginal, valorbeneficio, valorfinal)

            arrayoutrasvantagems.add(dadosoutrasvantagems)
        }

        //atualizar reclicleview
        val adaptercontrato = Adapter_ContratoPermanencia(arraydadoscotrato, contexto, arrayoutrasvantagems, username, password, dados_contratoprogramacao)
        findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)?.apply {
            // Setting the layout manager here replaces the grid from onCreate on every load.
            layoutManager = LinearLayoutManager(applicationContext)
        }
        findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)?.apply {
            adapter = adaptercontrato
        }
        // Called on an adapter that was just attached, so the list is drawn from the new data.
        adaptercontrato.notifyDataSetChanged()
    }

    fun BuscarContratosNoWebService() {
        // The body is a JSON object such as
        // {"password":"p","username":"u","termoadesaonumero":"55"}; with org.json, a null extra
        // removes that key instead of sending null.
        val formData = JSONObject()
        formData.put("password", password)
        formData.put("username", username)
        formData.put("termoadesaonumero", termoadesaonumero)

        var postData = formData.toString()

        progressobar.ShowDialog()
        // retornoJsonContrato is passed as a function reference and receives the raw reply text,
        // or null when the request failed.
        sendHTTPData(contexto, enderecoservidorseguro + "/app/android/buscatermoadesaocliente.php", postData, ::retornoJsonContrato)
    }

    /**
     * A null reply is treated as a failed request; any other string is parsed as a JSON array.
     */
    fun retornoJsonContrato(retorno: String?) {

        var resultado : String? = retorno

        if (resultado == null) {
            progressobar.FecharDialog()
            meualert(contexto, "Erro ao Buscar Contratos", "Erro ao Buscar Contratos", "Ok")
        }else {

            // This toast appears whenever some reply arrives, before parsing, so it shows even
            // when the server reports an error.
            meutoast(contexto, "Busca Contratos Completada")
            progressobar.FecharDialog()

            //transfomar string em json
            try {
                val objjson: JSONArray = JSONArray(retorno)

                // Both keys are read before the status is checked, so a reply without
                // "mensagemerro" fails with a JSONException even when "sucesso" is "ok".
                val sucesso = objjson.getJSONObject(0).getString("sucesso")
                val mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")

                // Only the exact lowercase string "ok" counts as success.
                if (sucesso == "ok") {
                    //atualizar o reclicleview com os dados recebidos
                    try {
                        // This inner catch takes any exception from building the lists, including
                        // missing JSON keys, and shows it under a different title than the outer
                        // catch.
                        completarreciclecontratos(objjson)
                    } catch (e: Exception) {
                        meualert(contexto, "erro ao iniciar gravação", e.toString(), "OK")
                    }

                } else {
                    meualert(contexto, "Erro ao Buscar Contratos", mensagemerro, "Ok")
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page or []
                meualert(contexto, "Erro ao Buscar Contratos", e.toString(), "Ok")
            }
        }
    }




    /**
     * The first toast is shown for every result, including a cancelled signature or another
     * request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Toast.makeText(contexto, "Assinando Documento", Toast.LENGTH_SHORT).show()

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The signature is stored as the string from the "assinatura" extra of the returned
            // Intent.
            assinaturacliente = data!!.getStringExtra("assinatura")

            Toast.makeText(contexto, "Assinatura Colhida - Atualizando a Lista", Toast.LENGTH_SHORT).show()
            // Fetching again rebuilds the contract so that it now includes the signature just
            // collected.
            BuscarContratosNoWebService()
        }else {
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }

    }

}
