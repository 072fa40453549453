/*
 * Lists the customer's additive contract terms fetched from the server. A tap on the refresh
 * button posts the credentials from the launching intent as JSON and shows the progress dialog.
 * The reply goes to retornoJsonTermoAditivo, which closes the dialog, checks the status in the
 * first array element, and then either shows an alert or passes the array to ajustarrecicleview.
 * That method turns every later element into a classetermoaditivo and installs a fresh
 * Adater_TermosAditivos on the RecyclerView.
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

import oblator.Adater_TermosAditivos
import oblator.classetermoaditivo

class GestaoTermoAditivo : AppCompatActivity() {

    lateinit var contexto:Context

    /**
     * Created in onCreate before the refresh listener is attached, so the fetch and its callback
     * can always show and close it.
     */
    lateinit var progressobar: veldetia.MeuProgressBar

    /**
     * Set to an empty string for every record in ajustarrecicleview before being passed on, so no
     * server value reaches the list through it.
     */
    var assinaturacliente = ""

    var idusuario = "000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestao_termo_aditivo)
        contexto = this
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")

        findViewById<TextView>(R.id.txtdatahoje).setText("  Hoje: " + veldetia.DataSistema() )
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo).itemAnimator = DefaultItemAnimator()
        // Three-column grid used only until the first successful load; ajustarrecicleview replaces
        // it.
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo).setLayoutManager(GridLayoutManager(this, 3))

        // A missing extra yields the text "null" here, because toString on a null String? returns
        // that text, and it is then sent as the credential.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()

        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            BuscarTermoAditivoNoWebService()
        }
    }

    fun BuscarTermoAditivoNoWebService() {
        var conta = JSONObject()
        conta.put("password", password)
        conta.put("username", username)

        val param = conta.toString()
        progressobar.ShowDialog()
        // The reply is delivered to retornoJsonTermoAditivo, which handles both a string and null;
        // the dialog shown above is closed there.
        veldetia.sendHTTPData(contexto,enderecoservidorseguro + "/app/android/buscatermoaditivocliente.php", param, ::retornoJsonTermoAditivo)
    }

    fun retornoJsonTermoAditivo(result: String?) {
        if (result != null) {
            // Shown for any non-null reply before parsing, so it also appears when the server
            // reports an error.
            veldetia.meutoast(contexto, "Busca Contratos Completada")
            progressobar.FecharDialog()
            try {
                var jsonArray = JSONArray(result)
                // Both keys are read before the status is checked, so a first element lacking
                // mensagemerro raises JSONException even when sucesso is ok.
                var sucesso = jsonArray.getJSONObject(0).getString("sucesso")
                var mensagem = jsonArray.getJSONObject(0).getString("mensagemerro")

                // Only the exact lowercase string ok counts as success; anything else shows the
                // server's message.
                if(sucesso.equals("ok")) {
                    try {
                        // A record missing any key makes ajustarrecicleview throw; that is caught
                        // here, not by the outer handler, giving a differently worded alert.
                        ajustarrecicleview(jsonArray)
                    }
                    catch (e:Exception){
                        veldetia.meualert(contexto,"erro ao buscar Termo Aditivo",e.toString(),"OK")
                    }
                }
                else {
                    veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo",mensagem,"Ok")
                }
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page or []
                veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo",e.toString(),"Ok")
            }
        }
        else {
            // The dialog must also be closed on a null reply, or it would stay on screen.
            progressobar.FecharDialog()
            veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo","Erro ao Buscar Termo Aditivo","Ok")
        }

    }

    // first element holds the status and the company signature; the rest are the records
    @Throws(JSONException::class)
    fun ajustarrecicleview(objjson: JSONArray) {

        // Rebuilt on every call, so a refresh replaces the listed terms instead of appending to
        // them.
        var List_TermosAditivos = ArrayList<classetermoaditivo>()
        var assinaturaempresa = objjson.getJSONObject(0).getString("assinaturaempresa")
        var termoaditivonumero: String
        var termoadesaonumero: String
        var nomecliente: String
        var enderecoinstalacao: String
        var enderecocobranca: String
        var cpfcliente: String
        var telefonescliente: String
        var celularcliente: String
        var emailcliente: String
        var clientepessoafisica: String
        var franquia: String
        var identidade_ie_cliente: String
        var profissaocliente: String
        var descricaonomeplano: String
        var velocidade: String
        var garantiabanda: String
        var mensalidadevalor: String
        var formacobranca: String
        var mesesvalidadecontrato: String
        var testemunha1_nome: String
        var testemunha1_cpf: String
        var testemunha1_assinatura: String
        var testemunha2_nome: String
        var testemunha2_cpf: String
        var testemunha2_assinatura: String
        var ipcedido: String
        var datacontrato: String
        var botaoacao: String
        var statussolicitacao: String
        var acessoclienteaceitopermitido: String
        var nascimentocliente: String
        var vencimento: String


        // Index 0 is the status element. With a reply of length 4, x runs 1, 2, 3 and yields three
        // records. A reply of length 1 yields an empty list.
        for (x in 1 until objjson.length()) {
            termoaditivonumero = objjson.getJSONObject(x).getString("termoaditivonumero")
            termoadesaonumero = objjson.getJSONObject(x).getString("termoadesaonumero")
            nomecliente = objjson.getJSONObject(x).getString("nomecliente")
            enderecoinstalacao = objjson.getJSONObject(x).getString("enderecoinstalacao")
            enderecocobranca = objjson.getJSONObject(x).getString("enderecocobranca")
            cpfcliente = objjson.getJSONObject(x).getString("cpfcliente")
            telefonescliente = objjson.getJSONObject(x).getString("telefonescliente")
            celularcliente = objjson.getJSONObject(x).getString("celularcliente")
            emailcliente = objjson.getJSONObject(x).getString("emailcliente")
            clientepessoafisica = objjson.getJSONObject(x).getString("clientepessoafisica")
            franquia = objjson.getJSONObject(x).getString("franquia")
            identidade_ie_cliente = objjson.getJSONObject(x).getString("identidade_ie_cliente")
            profissaocliente = objjson.getJSONObject(x).getString("profissaocliente")
            descricaonomeplano = objjson.getJSONObject(x).getString("descricaonomeplano")
            velocidade = objjson.getJSONObject(x).getString("velocidade")
            garantiabanda = objjson.getJSONObject(x).getString("garantiabanda")
            mensalidadevalor = objjson.getJSONObject(x).getString("mensalidadevalor")
            formacobranca = objjson.getJSONObject(x).getString("formacobranca")
            mesesvalidadecontrato = objjson.getJSONObject(x).getString("mesesvalidadecontrato")
            testemunha1_nome = objjson.getJSONObject(x).getString("testemunha1_nome")
            testemunha1_cpf = objjson.getJSONObject(x).getString("testemunha1_cpf")
            testemunha1_assinatura = objjson.getJSONObject(x).getString("testemunha1_assinatura")
            testemunha2_nome = objjson.getJSONObject(x).getString("testemunha2_nome")
            testemunha2_cpf = objjson.getJSONObject(x).getString("testemunha2_cpf")
            testemunha2_assinatura = objjson.getJSONObject(x).getString("testemunha2_assinatura")
            ipcedido = objjson.getJSONObject(x).getString("ipcedido")
            datacontrato = objjson.getJSONObject(x).getString("datacontrato")
            // These four values are not read from the server: every record starts with an empty
            // client signature, action and access flag, and with status N.
            assinaturacliente = ""
            botaoacao = ""
            statussolicitacao = "N"
            acessoclienteaceitopermitido = ""
            nascimentocliente = objjson.getJSONObject(x).getString("nascimentocliente")
            vencimento = objjson.getJSONObject(x).getString("vencimento")

            // Arguments are positional, so their order must match the classetermoaditivo
            // constructor. acessoclienteaceitopermitido is passed before statussolicitacao, and
            // the same assinaturaempresa goes to every record.
            var classetermoaditivo = classetermoaditivo(termoaditivonumero, termoadesaonumero,
                nomecliente, enderecoinstalacao, enderecocobranca,cpfcliente,
                telefonescliente,  celularcliente, emailcliente,  clientepessoafisica,
                franquia, identidade_ie_cliente,  profissaocliente, descricaonomeplano,
                velocidade,garantiabanda, mensalidadevalor, formacobranca,
                mesesvalidadecontrato, testemunha1_nome, testemunha1_cpf, testemunha1_assinatura,
                testemunha2_nome, testemunha2_cpf, testemunha2_assinatura, ipcedido,
                datacontrato, assinaturaempresa, assinaturacliente,botaoacao,
                acessoclienteaceitopermitido, statussolicitacao, nascimentocliente, vencimento)

            List_TermosAditivos.add(classetermoaditivo)
        }

        val adapeter = Adater_TermosAditivos(List_TermosAditivos, username, password)

        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo)?.apply {
            // Overrides the three-column grid from onCreate with a single-column list.
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = adapeter
        }

        adapeter?.notifyDataSetChanged()
    }
}
