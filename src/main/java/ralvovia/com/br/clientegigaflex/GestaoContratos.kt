/*
 * Screen that fetches a client's contracts from a server and lists them. Tapping the refresh
 * button sends the username and password received from the launching intent as a JSON body. The
 * server's reply comes back in retornoJsonContrato, which checks the success flag in the reply's
 * first element and, when it reads "ok", hands the whole array to completarreciclecontratos. That
 * method rebuilds the contract, equipment and benefit lists from scratch and binds an
 * AdapterContratos over the contract list to the RecyclerView. The credentials are read once in
 * onCreate and reused for the request and for the adapter.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.AdapterContratos
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

class GestaoContratos : AppCompatActivity() {
    /**
     * Set in onCreate before any other method runs; the progress dialog and every toast and alert
     * use it.
     */
    lateinit var contexto: Context
    lateinit var progressobar: veldetia.MeuProgressBar
    lateinit var idusuario: String
    /**
     * Built from the header fields in element 0 of the last successful reply; stays null until one
     * arrives.
     */
    var dados_contratoprogramacao: classecontratoprogramacao? = null
    /**
     * Replaced with new lists on every successful reply, so contracts from a previous refresh
     * never pile up.
     */
    var arraydadoscotrato = ArrayList<classecontrato>()
    var arraydadosequipamentoscotrato = ArrayList<classecontratoequipamentoscomodato>()
    var arrayoutrasvantagems = ArrayList<classecontratooutrasvantagens>()
    /**
     * Never changed here, so every contract, and the header record, carries "000" as its client
     * id.
     */
    var idcliente: String = "000"

    var username: String = ""
    var password: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestao_contratos)
        contexto = this
        // One dialog for the whole screen, opened before each request and closed in both branches
        // of the callback.
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")
        var txtdatahoje = findViewById<TextView>(R.id.txtdatahoje)
        txtdatahoje.setText("  Hoje: ${veldetia.DataSistema()}")
        var lsvboletos = findViewById<RecyclerView>(R.id.RecicleViewContrato)
        // Both this variable and RvContrato refer to the same RecyclerView, because they share one
        // view id.
        lsvboletos.itemAnimator = DefaultItemAnimator()
        var RvContrato = findViewById<RecyclerView>(R.id.RecicleViewContrato)
        // The three-column grid applies only until data arrives; completarreciclecontratos swaps
        // in a linear layout.
        RvContrato.layoutManager = GridLayoutManager(contexto, 3)

        // If an extra is missing, getStringExtra returns null and toString turns it into the text
        // "null", which is then sent as the credential.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()

        // Nothing is loaded automatically; the list stays empty until this button is tapped.
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener() {
            buscarContratosNoWebService()
        }
    }

    /**
     * Starts a request and returns at once; the list is filled later, when retornoJsonContrato is
     * called.
     */
    private fun buscarContratosNoWebService() {
        // The request body is a JSON object holding only the two credentials, for example
        // {"password":"x","username":"y"}.
        var data = JSONObject();
        data.put("password", password)
        data.put("username", username)
        var dados = data.toString()


        progressobar.ShowDialog()
        // retornoJsonContrato is passed as the callback, so the flow continues there with the
        // reply text.
        veldetia.sendHTTPData(
            contexto, enderecoservidorseguro + "/app/android/buscatermoadesaocliente.php", dados, ::retornoJsonContrato
        )
    }

    /**
     * A null reply is treated as a failed request; any non-null text is parsed as a JSON array.
     */
    fun retornoJsonContrato(s: String?) {
        if (s != null) {
            veldetia.meutoast(contexto, "Busca Contratos Completada")
            // The dialog is closed before parsing, so a parse error cannot leave it on screen.
            progressobar.FecharDialog()
            try {
                // Throws JSONException if the text is not a JSON array; the outer catch turns that
                // into an alert.
                var retornobuscacontrato = JSONArray(s)
                // Element 0 must hold "sucesso" and "mensagemerro"; an empty array or a missing
                // key throws JSONException, which goes to the outer catch.
                var sucesso = retornobuscacontrato.getJSONObject(0).getString("sucesso")
                var mensagemerro = retornobuscacontrato.getJSONObject(0).getString("mensagemerro")

                // Only the exact text "ok" counts as success; any other value shows the server's
                // error message.
                if (sucesso == "ok") {
                    try {
                        completarreciclecontratos(retornobuscacontrato)
                    } catch (e: Exception) {
                        // Catches every exception from building the lists, including a
                        // JSONException from a missing contract key, so such errors show here and
                        // not in the outer catch.
                        veldetia.meualert(contexto, "erro ao iniciar gravação", e.toString(), "OK")
                    }
                } else {
                    veldetia.meualert(contexto, "Erro ao Buscar Contratos", mensagemerro, "Ok")
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page or []
                veldetia.meualert(contexto, "Erro ao Buscar Contratos", e.toString(), "Ok")
            }
        } else {
            progressobar.FecharDialog()
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", "Erro ao Buscar Contratos", "Ok")
        }


    }

    /**
     * The array must have its header in element 0 and one contract object per later element; each
     * contract must contain both nested arrays.
     */
    fun completarreciclecontratos(objjson: JSONArray) {
        arraydadoscotrato = ArrayList<classecontrato>()
        arraydadosequipamentoscotrato = ArrayList<classecontratoequipamentoscomodato>()
        arrayoutrasvantagems = ArrayList<classecontratooutrasvantagens>()

        // These header keys must be present in element 0 even when the reply holds no contracts,
        // or getString throws.
        var assinaturaempresa = objjson.getJSONObject(0).getString("assinaturaempresa")
        var registrocontratocartorio = objjson.getJSONObject(0).getString("registrocontratocartorio")
        var registrocomodatocartorio = objjson.getJSONObject(0).getString("registrocomodatocartorio")
        // Combines the fixed client id with the three header fields taken from element 0.
        dados_contratoprogramacao = classecontratoprogramacao(
            idcliente, registrocontratocartorio, registrocomodatocartorio, assinaturaempresa
        )


        // index 0 holds the header data; the contracts start at index 1
        for (i in 1..objjson.length() - 1) {

            // Every key read below must exist in the contract object; a single missing key aborts
            // the whole list, and no adapter is set.
            var termoadesaonumero = objjson.getJSONObject(i).getString("termoadesaonumero")
            var nomecliente = objjson.getJSONObject(i).getString("nomecliente")
            var enderecocliente = objjson.getJSONObject(i).getString("enderecocliente")
            var numeroendcliente = objjson.getJSONObject(i).getString("numeroendcliente")
            var bairrocliente = objjson.getJSONObject(i).getString("bairrocliente")
            var complementoendcli = objjson.getJSONObject(i).getString("complementoendcli")
            var cidadeendcli = objjson.getJSONObject(i).getString("cidadeendcli")
            var cepcliente = objjson.getJSONObject(i).getString("cepcliente")
            var cpfcliente = objjson.getJSONObject(i).getString("cpfcliente")
            var telefonescliente = objjson.getJSONObject(i).getString("telefonescliente")
            var celularcliente = objjson.getJSONObject(i).getString("celularcliente")
            var emailcliente = objjson.getJSONObject(i).getString("emailcliente")
            var ufendcli = objjson.getJSONObject(i).getString("ufendcli")
            var clientepessoafisica = objjson.getJSONObject(i).getString("clientepessoafisica")
            var franquia = objjson.getJSONObject(i).getString("franquia")
            var referenciaenderecocliente = objjson.getJSONObject(i).getString("referenciaenderecocliente")
            var identidade_ie_cliente = objjson.getJSONObject(i).getString("identidade_ie_cliente")
            var profissaocliente = objjson.getJSONObject(i).getString("profissaocliente")
            var descricaonomeplano = objjson.getJSONObject(i).getString("descricaonomeplano")
            var velocidade = objjson.getJSONObject(i).getString("velocidade")
            var garantiadebanda = objjson.getJSONObject(i).getString("garantiadebanda")
            var instalacaoqtdparcelas = objjson.getJSONObject(i).getString("instalacaoqtdparcelas")
            var valorinstalacao = objjson.getJSONObject(i).getString("valorinstalacao")
            var valordaparcela = objjson.getJSONObject(i).getString("valordaparcela")
            var mensalidadevalor = objjson.getJSONObject(i).getString("mensalidadevalor")
            var formacobranca = objjson.getJSONObject(i).getString("formacobranca")
            var mesesvalidadecontrato = objjson.getJSONObject(i).getString("mesesvalidadecontrato")
            var testemunha1_nome = objjson.getJSONObject(i).getString("testemunha1_nome")
            var testemunha1_cpf = objjson.getJSONObject(i).getString("testemunha1_cpf")
            var testemunha1_assinatura = objjson.getJSONObject(i).getString("testemunha1_assinatura")
            var testemunha2_nome = objjson.getJSONObject(i).getString("testemunha2_nome")
            var testemunha2_cpf = objjson.getJSONObject(i).getString("testemunha2_cpf")
            var testemunha2_assinatura = objjson.getJSONObject(i).getString("testemunha2_assinatura")
            var ipcedido = objjson.getJSONObject(i).getString("ipcedido")
            var datacontrato = objjson.getJSONObject(i).getString("datacontrato")
            var planodefidelidade = objjson.getJSONObject(i).getString("planodefidelidade")
            var isencaonainstalacao = objjson.getJSONObject(i).getString("isencaonainstalacao")
            var usernameacessocliente = objjson.getJSONObject(i).getString("usernameacessocliente")
            var passwordacessocliente = objjson.getJSONObject(i).getString("passwordacessocliente")
            var nascimentocliente = objjson.getJSONObject(i).getString("nascimentocliente")
            var vencimento = objjson.getJSONObject(i).getString("vencimento")


            // Fields are passed in the constructor's fixed order, with literal values filling the
            // positions not taken from the reply.
            var dados_contrato = classecontrato(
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
                "",
                "",
                "",
                "N",
                usernameacessocliente,
                passwordacessocliente,
                nascimentocliente,
                vencimento,
                ""
            )
            // Contracts keep the order they have in the reply.
            arraydadoscotrato.add(dados_contrato)

            // Each equipment row stores termoadesaonumero, which links it to its contract across
            // the separate list.
            var EQPtermo = objjson.getJSONObject(i).getJSONArray("equipamentoscomodato")
            // For an empty nested array, 0..-1 is an empty range and no rows are added; the same
            // holds for the benefits loop.
            for (j in 0..EQPtermo.length() - 1) {
                var descricaotipoequipamento = EQPtermo.getJSONObject(j).getString("descricaotipoequipamento")
                var serialequipamento = EQPtermo.getJSONObject(j).getString("serialequipamento")
                var valorequipamento = EQPtermo.getJSONObject(j).getString("valorequipamento")
                var dados_equipamentos = classecontratoequipamentoscomodato(
                    "", termoadesaonumero, descricaotipoequipamento, serialequipamento, valorequipamento
                )
                arraydadosequipamentoscotrato.add(dados_equipamentos)
            }
            // Benefit rows are linked to their contract by termoadesaonumero, the same way as the
            // equipment rows.
            var OUTtermo = objjson.getJSONObject(i).getJSONArray("outrasvantagens")
            for (j in 0..OUTtermo.length() - 1) {
                var descricaobeneficio = OUTtermo.getJSONObject(j).getString("descricaobeneficio")
                var valororiginal = OUTtermo.getJSONObject(j).getString("valororiginal")
                var valorbeneficio = OUTtermo.getJSONObject(j).getString("valorbeneficio")
                var valorfinal = OUTtermo.getJSONObject(j).getString("valorfinal")
                var dados_vantagens = classecontratooutrasvantagens(
                    "", termoadesaonumero, descricaobeneficio, valororiginal, valorbeneficio, valorfinal
                )
                arrayoutrasvantagems.add(dados_vantagens)
            }
        }
        // O ADAPTER
        var adapterContratos = AdapterContratos(arraydadoscotrato, username, password)
        // Looked up again by id, because the views found in onCreate were kept only in local
        // variables.
        var lsvcontrato = findViewById<RecyclerView?>(R.id.RecicleViewContrato)
        if (lsvcontrato != null) {
            // Replaces the three-column grid from onCreate, so the contracts display one per row.
            lsvcontrato.layoutManager = LinearLayoutManager(applicationContext)
        }
        var lsvcontrato2 = findViewById<RecyclerView?>(R.id.RecicleViewContrato)
        if (lsvcontrato2 != null) {
            // Binding a new adapter on each refresh drops the old one, so only the latest contract
            // list is shown.
            lsvcontrato2.adapter = adapterContratos
        }

        // Runs even when the list is empty, for example a reply with only the header element,
        // which leaves the list blank.
        adapterContratos.notifyDataSetChanged()
    }

}
