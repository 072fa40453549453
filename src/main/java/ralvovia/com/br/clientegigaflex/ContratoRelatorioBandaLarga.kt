/*
 * Shows one broadband adhesion term fetched from a web service as a list, and lets the user
 * collect the client's signature for it. onCreate reads the term number and credentials from the
 * intent and wires two buttons; nothing is fetched until the refresh button is tapped or a
 * signature comes back. A fetch posts JSON through veldetia.sendHTTPData, and the reply goes to
 * retornoJsonContrato. On success, completarreciclecontratos rebuilds the contract, equipment and
 * benefit lists and installs a new Adapter_Contrato_Banda_Larga. The signature button starts
 * AssinaturaColher with request code 1; onActivityResult stores the returned signature and fetches
 * again, so the rebuilt contract carries it.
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

import oblator.Adapter_Contrato_Banda_Larga
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

/**
 * Top-level property reassigned on every onCreate, so it points at the newest instance; reading it
 * before any onCreate throws UninitializedPropertyAccessException.
 */
lateinit var contexoContratoRelatorioBandaLarga :Context

class ContratoRelatorioBandaLarga : AppCompatActivity() {

    /**
     * The three lists below are replaced with new empty lists at the start of each successful
     * rebuild and then refilled from the reply.
     */
    var arraydadoscotrato : ArrayList<classecontrato> = ArrayList()
    var arraydadosequipamentoscotrato : ArrayList<classecontratoequipamentoscomodato> = ArrayList()
    var arrayoutrasvantagems : ArrayList<classecontratooutrasvantagens> = ArrayList()
    /**
     * Set only in completarreciclecontratos, so reading it before the first successful fetch
     * throws.
     */
    lateinit var dados_contratoprogramacao : classecontratoprogramacao

    lateinit var idusuario : String

    lateinit var contexto: Context
    lateinit var progressobar : veldetia.MeuProgressBar
    /**
     * Null when the intent lacks the extra; JSONObject.put with a null value leaves the key out of
     * the request.
     */
    var termoadesaonumero : String? = ""

    /**
     * Stays "000" here and is passed into both classecontratoprogramacao and classecontrato on
     * every rebuild.
     */
    var idcliente : String = "000"

    /**
     * Empty until AssinaturaColher returns OK; it is sent back to that activity and placed into
     * each rebuilt classecontrato.
     */
    var assinaturacliente : String? = ""

    /**
     * Returns true only when both storage permissions are granted. Otherwise it starts the request
     * and returns false at once, because the user's answer arrives asynchronously.
     */
    fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            true
        } else {
            requerepermissao()
            false
        }
    }

    fun requerepermissao(){
        // Permission answers are delivered to onRequestPermissionsResult, not to onActivityResult,
        // even though both use request code 1 here.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrato_relatorio_banda_larga)

        contexto = this
        progressobar = veldetia.MeuProgressBar(contexto,"Aguarde...")

        contexoContratoRelatorioBandaLarga = this
        findViewById<TextView>(R.id.txtdatahoje).setText("  Hoje: " + veldetia.DataSistema())

        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL).itemAnimator = DefaultItemAnimator()
        // This three-column grid lasts only until the first successful fetch, when
        // completarreciclecontratos swaps in a single-column LinearLayoutManager.
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL).layoutManager = GridLayoutManager(this,3)

        termoadesaonumero = intent.getStringExtra("termoadesaonumero")
        // If the extra is missing, toString on the null result gives the literal text "null",
        // which is then sent as the credential.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()

        // Nothing is fetched during onCreate, so the list stays empty until this button is tapped
        // or a signature is returned.
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            BuscarContratosNoWebService()
        }

        findViewById<ImageView>(R.id.BtnAssinarCliente).setOnClickListener {
            val newIntent = Intent(this, AssinaturaColher::class.java)
            newIntent.putExtra("assinaturacliente", assinaturacliente)
            newIntent.putExtra("documentonumero", termoadesaonumero)
            newIntent.putExtra("nomedocumento", "Termo de Adesão")
            try
            {
                // Request code 1 is the value onActivityResult checks before it accepts the
                // returned signature.
                startActivityForResult(newIntent, 1)
            }
            catch (e: IOException)
            {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a body such as {"password":"p","username":"u","termoadesaonumero":"42"} and opens the
     * progress dialog before sending. The dialog is closed in retornoJsonContrato, so the callback
     * must always reach that method.
     */
    fun BuscarContratosNoWebService(){
        val dados = JSONObject()
        dados.put("password", password)
        dados.put("username", username)
        dados.put("termoadesaonumero", termoadesaonumero)

        val requisicao = dados.toString()
        progressobar.ShowDialog()
        veldetia.sendHTTPData(contexto,enderecoservidorseguro + "/app/android/buscatermoadesaocliente.php", requisicao) { retornoJsonContrato(it) }
    }

    /**
     * A null reply means the request failed. Either way the dialog is closed before any parsing,
     * so a parse error never leaves it open.
     */
    fun retornoJsonContrato(resposta: String?){
        if (resposta == null){
            progressobar.FecharDialog()
            veldetia.meualert(contexto,"Erro ao Buscar Contratos","Erro ao Buscar Contratos","Ok")
        } else {
            // This toast shows for any non-null reply, even one whose sucesso field is not "ok".
            veldetia.meutoast(contexto, "Busca Contratos Completada")

            progressobar.FecharDialog()

            try {
                val obj = resposta
                var objjson = JSONArray(obj)

                // Element 0 must contain both sucesso and mensagemerro; a missing key throws
                // JSONException, which the outer catch reports.
                val sucesso = objjson.getJSONObject(0).getString("sucesso")
                val mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")

                // Only the exact string "ok" leads to a rebuild; any other value shows the
                // server's mensagemerro.
                if (sucesso == "ok"){
                    try {
                        // Missing fields inside the rebuild throw JSONException too, but this
                        // inner catch reports them under its own title instead of the outer catch.
                        completarreciclecontratos(objjson)
                    }
                    catch (e: Exception) {
                        veldetia.meualert(contexto,"erro ao iniciar gravação", e.toString(), "OK")
                    }
                } else {
                    veldetia.meualert(contexto,"Erro ao Buscar Contratos",mensagemerro,"Ok")
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page or []
                veldetia.meualert(contexto,"Erro ao Buscar Contratos",e.toString(),"Ok")
            }

        }
    }


    // O primeiro objeto traz os dados da empresa; o segundo, os dados do termo de adesão
    @Throws(JSONException::class)
    fun completarreciclecontratos(objjson:JSONArray){
        // Fresh lists keep a fetch made after signing from adding duplicate rows; the previous
        // adapter keeps the old lists until it is replaced at the end.
        arraydadoscotrato = ArrayList()
        arraydadosequipamentoscotrato = ArrayList()
        arrayoutrasvantagems = ArrayList()

        val assinaturaempresa = objjson.getJSONObject(0).getString("assinaturaempresa")
        val registrocontratocartorio = objjson.getJSONObject(0).getString("registrocontratocartorio")
        val registrocomodatocartorio = objjson.getJSONObject(0).getString("registrocomodatocartorio")
        dados_contratoprogramacao = classecontratoprogramacao(
            idcliente,
            registrocontratocartorio,
            registrocomodatocartorio,
            assinaturaempresa
        )


        // This local shadows the field, so equipment and benefit rows get the term number from the
        // reply, not the one from the intent.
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


        // Every contract built here uses tipoacao "N" and an empty id.
        val tipoacao = "N"
        val id = ""


        // Arguments are positional and must follow classecontrato's constructor order; the empty
        // strings and assinaturacliente fill the slots between isencaonainstalacao and tipoacao.
        val contrato = classecontrato(
            idcliente,
            termoadesaonumero,
            nomecliente,
            enderecocliente,
            numeroendcliente,
            bairrocliente,
            complementoendcli,
            cidadeendcli,
            cepcliente,
            cpfcliente,
            telefonescliente,
            celularcliente,
            emailcliente,
            ufendcli,
            clientepessoafisica,
            franquia,
            referenciaenderecocliente,
            identidade_ie_cliente,
            profissaocliente,
            descricaonomeplano,
            velocidade,
            garantiadebanda,
            instalacaoqtdparcelas,
            valorinstalacao,
            valordaparcela,
            mensalidadevalor,
            formacobranca,
            mesesvalidadecontrato,
            testemunha1_nome,
            testemunha1_cpf,
            testemunha1_assinatura,
            testemunha2_nome,
            testemunha2_cpf,
            testemunha2_assinatura,
            ipcedido,
            datacontrato,
            planodefidelidade,
            isencaonainstalacao,
            "",
            assinaturacliente,
            "",
            "",
            tipoacao,
            usernameacessocliente,
            passwordacessocliente,
            nascimentocliente,
            vencimento,
            id
        )
        // The list always holds exactly one contract after a rebuild.
        arraydadoscotrato.add(contrato)

        // getJSONArray throws if the key is absent; an empty array simply adds no equipment rows.
        val dadosequipamentoscomodato = objjson.getJSONObject(1).getJSONArray("equipamentoscomodato")
        for (j in 0 until dadosequipamentoscomodato.length()) {

            val descricaotipoequipamento = dadosequipamentoscomodato.getJSONObject(j).getString("descricaotipoequipamento")
            val serialequipamento = dadosequipamentoscomodato.getJSONObject(j).getString("serialequipamento")
            val valorequipamento = dadosequipamentoscomodato.getJSONObject(j).getString("valorequipamento")
            val id = ""

            val equipamentoscomodato = classecontratoequipamentoscomodato(
                id,
                termoadesaonumero,
                descricaotipoequipamento,
                serialequipamento,
                valorequipamento
            )
            arraydadosequipamentoscotrato.add(equipamentoscomodato)
        }


        // Same rule as the equipment array: the key is required, and an empty array adds no rows.
        val dadosoutrasvantagens = objjson.getJSONObject(1).getJSONArray("outrasvantagens")
        for (z in 0 until dadosoutrasvantagens.length()) {

            val descricaobeneficio = dadosoutrasvantagens.getJSONObject(z).getString("descricaobeneficio")
            val valororiginal = dadosoutrasvantagens.getJSONObject(z).getString("valororiginal")
            val valorbeneficio = dadosoutrasvantagens.getJSONObject(z).getString("valorbeneficio")
            val valorfinal = dadosoutrasvantagens.getJSONObject(z).getString("valorfinal")
            val id = ""

            val outrasvantagem = classecontratooutrasvantagens(
                id,
                termoadesaonumero,
                descricaobeneficio,
                valororiginal,
                valorbeneficio,
                valorfinal
            )
            arrayoutrasvantagems.add(outrasvantagem)
        }

        // A new adapter is created on every fetch with the contract and equipment lists, the
        // programacao data and the current credentials.
        val adapter = Adapter_Contrato_Banda_Larga(
            arraydadoscotrato,
            contexto,
            arraydadosequipamentoscotrato,
            dados_contratoprogramacao,
            username,
            password
        )
        // Replaces the initial three-column grid with a single-column list, so each contract
        // occupies a full row.
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }


    /**
     * Every returned result arrives here, including a cancelled signature, so the first toast
     * appears in all cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Toast.makeText(contexto, "Assinando Documento", Toast.LENGTH_SHORT).show()
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only request code 1 with RESULT_OK stores the signature. Fetching again rebuilds the
            // contract with the new assinaturacliente in place.
            assinaturacliente = data!!.getStringExtra("assinatura")
            Toast.makeText(contexto, "Assinatura Colhida - Atualizando a Lista", Toast.LENGTH_SHORT).show()
            BuscarContratosNoWebService()
        } else {
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }
    }
}
