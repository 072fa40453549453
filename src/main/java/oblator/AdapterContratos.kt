/*
 * Binds a list of contract records to RecyclerView rows and turns each row's four image buttons
 * into screen launches. onCreateViewHolder inflates user_list_row_contratos and ViewHolder caches
 * the row's views; onBindViewHolder then fills the texts from the record at that position and
 * attaches the click listeners. Two buttons pack the username, password and adhesion term number
 * into a JSON string and start ImagemBase64BuscarEmpresa with a server URL, titles and the
 * client's email and name. The other two pass the same credentials and term number as separate
 * extras to ContratoFidelidadeRelatorio or ContratoRelatorioBandaLarga.
 */
package oblator

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.ContratoFidelidadeRelatorio
import ralvovia.com.br.clientegigaflex.ContratoRelatorioBandaLarga
import ralvovia.com.br.clientegigaflex.ImagemBase64BuscarEmpresa
import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecoservidorseguro

import org.json.JSONObject

/**
 * Row count and row content both come from items, and the same username and password are sent with
 * every button of every row.
 */
class AdapterContratos(private var items: ArrayList<classecontrato>, private var username: String, private var password: String) : RecyclerView.Adapter<AdapterContratos.ViewHolder>() {

    /**
     * Overwritten on each inflation, so it holds the context of the most recently created row view
     * and is unset until the first row is created.
     */
    lateinit var contextoAdapterContratos: Context

    /**
     * The findViewById lookups run once per inflated row, so rebinding a recycled holder reuses
     * these references instead of searching the layout again.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocliente: TextView

        lateinit var txtbairrocliente: TextView
        lateinit var txtcidadeendcli: TextView

        lateinit var BtnRelatorioTermoAdesao: ImageView
        lateinit var txtemailcliente: TextView
        lateinit var txttermoadesaonumero: TextView
        lateinit var BtnFidelidade: ImageView
        lateinit var BtnVerRelatorioImg: ImageView

        lateinit var BtnVerRelatorioFidelidadeImg: ImageView

        init {
            txtnomecliente = row.findViewById<TextView>(R.id.txtnomecliente)
            txtenderecocliente = row.findViewById(R.id.txtenderecocliente)

            txtbairrocliente = row.findViewById(R.id.txtbairrocliente)
            txtcidadeendcli = row.findViewById(R.id.txtcidadeendcli)

            BtnRelatorioTermoAdesao = row.findViewById(R.id.BtnRelatorioTermoAdesao)
            txtemailcliente = row.findViewById(R.id.txtemailcliente)
            txttermoadesaonumero = row.findViewById(R.id.txttermoadesaonumero)
            BtnFidelidade = row.findViewById(R.id.BtnFidelidade)
            BtnVerRelatorioImg = row.findViewById(R.id.BtnVerRelatorioImg)

            BtnVerRelatorioFidelidadeImg = row.findViewById(R.id.BtnVerRelatorioFidelidadeImg)
        }

    }

    //Esse mtodo estanciara quantas linhas tivermos na lista
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //Infla a view
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_contratos, parent, false)
        // The context is taken from the inflated view, which shares its context with the parent
        // RecyclerView.
        contextoAdapterContratos = view.context

        return ViewHolder(view)
    }
    //Aqui  o local para estipular quantas linhas
    override fun getItemCount(): Int {
        // An empty list yields zero rows, so onBindViewHolder is never called and no listeners are
        // attached.
        return items.size
    }

    /**
     * setOnClickListener replaces any earlier listener, so a recycled holder's buttons act on the
     * newly bound position rather than the previous one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Opens the stored loyalty-contract image for this row's term number.
        holder.BtnVerRelatorioFidelidadeImg.setOnClickListener {

            val context = it.context
            //na class variavel e nao objeto, eu nao uso .toString
            val termoadesaonumero = items[position].termoadesaonumero
            val emailcliente = items[position].emailcliente
            val nomecliente = items[position].nomecliente


            // The payload ends up as a single object with the keys password, username and
            // termoadesaonumero, serialized to text and carried in the "stringjson" extra.
            val json = JSONObject()
            json.put("password", password)
            json.put("username", username)


            json.put("termoadesaonumero", termoadesaonumero)



            val stringjson = json.toString()

            try {

                veldetia.meutoast(it.context, "Buscando Imagem base 64 Http")
                val intent = Intent(context, ImagemBase64BuscarEmpresa::class.java)
                intent.putExtra("Titulo", "Contrato Permanência ao Contrato: $termoadesaonumero")
                // Same title as "Titulo" but with HTML entities in place of the accented
                // characters, for use in email text.
                intent.putExtra("TituloEmail", "Contrato Perman&ecirc;ncia ao Contrato: $termoadesaonumero")
                intent.putExtra("Subtitulo", "Salvo na Empresa")

                // The endpoint is built by appending a path to enderecoservidorseguro, so that
                // base value must not end with a slash or the URL gets a double slash.
                intent.putExtra("urlString", enderecoservidorseguro + "/app/android/buscacontratopermanenciabase64.php")

                intent.putExtra("stringjson", stringjson) //dados json para serem mandados
                intent.putExtra("emailcliente", emailcliente) //email cliente
                intent.putExtra("nomecliente", nomecliente) //nome cliente


                context.startActivity(intent)

                // startActivity returns as soon as the launch is queued, so this message follows
                // the screen launch, not the completion of any fetch.
                veldetia.meutoast(it.context, "Busca Imagem 64 Http concretizada")


            }catch (e:Exception){
                // Any exception from building or starting the intent is shown through
                // veldetia.meualert with its text instead of crashing the click.
                veldetia.meualert(it.context, "Erro ao Buscar Imagem", e.toString(), "OK")
            }

        }
        // Mirrors the handler above; only the titles and the endpoint path differ, here targeting
        // the adhesion-term image.
        holder.BtnVerRelatorioImg.setOnClickListener {

            val context = it.context
            //na class variavel e nao objeto, eu nao uso .toString
            val termoadesaonumero = items[position].termoadesaonumero
            val emailcliente = items[position].emailcliente
            val nomecliente = items[position].nomecliente


            val json = JSONObject()
            json.put("password", password)
            json.put("username", username)


            json.put("termoadesaonumero", termoadesaonumero)



            val stringjson = json.toString()

            try {

                veldetia.meutoast(it.context, "Buscando Imagem base 64 Http")
                val intent = Intent(context, ImagemBase64BuscarEmpresa::class.java)
                intent.putExtra("Titulo", "Termo de Adesão: $termoadesaonumero")
                intent.putExtra("TituloEmail", "Termo de Ades&atilde;o: $termoadesaonumero")
                intent.putExtra("Subtitulo", "Salvo na Empresa")
                intent.putExtra("urlString", enderecoservidorseguro + "/app/android/buscarrmoadesaoclientebase64.php")

                intent.putExtra("stringjson", stringjson) //dados json para serem mandados
                intent.putExtra("emailcliente", emailcliente) //email cliente
                intent.putExtra("nomecliente", nomecliente) //nome cliente


                context.startActivity(intent)

                veldetia.meutoast(it.context, "Busca Imagem 64 Http concretizada")


            }catch (e:Exception){
                veldetia.meualert(it.context, "Erro ao Buscar Imagem", e.toString(), "OK")
            }

        }



        // Unlike the image buttons, the report screens get username, password and term number as
        // three separate extras rather than a JSON string.
        holder.BtnFidelidade.setOnClickListener {
            val context = it.context

            try {

                val termoadesaonumero = items[position].termoadesaonumero
                val intent = Intent(it.context, ContratoFidelidadeRelatorio::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)

                intent.putExtra("termoadesaonumero", termoadesaonumero)
                it.context.startActivity(intent)

            } catch (e: Exception) {

                veldetia.meualert(context, "Erro ao Chamar Relaório Contrato Permanência", e.toString(), "ok")
            }
        }

        // Opens the broadband adhesion-term report for this row, passing the same three extras as
        // the loyalty report button.
        holder.BtnRelatorioTermoAdesao.setOnClickListener {

            val assinaturacliente = items[position].assinaturacliente.toString()
            val context = it.context

            try {

                val termoadesaonumero = items[position].termoadesaonumero
                val intent = Intent(it.context, ContratoRelatorioBandaLarga::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("termoadesaonumero", termoadesaonumero)

                it.context.startActivity(intent)

            } catch (e: Exception) {

                veldetia.meualert(context, "Erro ao Chamar Relaório Termo Adesão", e.toString(), "ok")
            }

        }



        // Texts are assigned on every bind, overwriting whatever a recycled holder showed for its
        // previous position.
        val row = items[position]

        holder.txtnomecliente.text = row.nomecliente
        holder.txtenderecocliente.text = row.enderecocliente
        holder.txtbairrocliente.text = row.bairrocliente
        holder.txtcidadeendcli.text = row.cidadeendcli
        holder.txtemailcliente.text = row.emailcliente
        holder.txttermoadesaonumero.text = row.termoadesaonumero



    }
}
