/*
 * Lists classetermoaditivo records in a RecyclerView. Each row shows client name, billing and
 * installation addresses, email, and the adhesion and additive term numbers. Each row also has two
 * image buttons. One opens ImagemBase64BuscarEmpresa with a JSON request body and a URL, so that
 * screen can fetch the copy of the term stored by the company. The other opens
 * TermoAditivoRelatorio with the credentials and term number as separate extras. The username and
 * password given to the constructor are the only credentials both buttons send; the adapter makes
 * no network call itself.
 */
package oblator

import VeldeTia.veldetia

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.ImagemBase64BuscarEmpresa
import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecoservidorseguro
import ralvovia.com.br.clientegigaflex.TermoAditivoRelatorio

import org.json.JSONObject

/**
 * username and password are kept for the adapter's lifetime and copied into every intent launched
 * from a row.
 */
class Adater_TermosAditivos  (
        private var items : ArrayList<classetermoaditivo>,
        private var username: String,
        private var password: String
        ) : RecyclerView.Adapter<Adater_TermosAditivos.ViewHolder>() {

    class ViewHolder (row : View) : RecyclerView.ViewHolder(row)  {
        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocobranca: TextView
        lateinit var txtenderecoinstalacao: TextView
        lateinit var txtemailcliente: TextView
        lateinit var txttermoadesaonumero: TextView
        lateinit var txttermoaditivonumero: TextView
        lateinit var BtnRelatorioTermoAditivo: ImageView
        lateinit var BtnVerTermoAditivoSalvoEmpresa: ImageView


        init {
            txtnomecliente = row.findViewById(R.id.txtnomecliente)
            txtenderecocobranca = row.findViewById(R.id.txtenderecocobranca)
            txtenderecoinstalacao = row.findViewById(R.id.txtenderecoinstalacao)
            BtnRelatorioTermoAditivo = row.findViewById(R.id.BtnRelatorioTermoAditivo)
            txtemailcliente = row.findViewById(R.id.txtemailcliente)
            txttermoadesaonumero = row.findViewById(R.id.txttermoadesaonumero)
            txttermoaditivonumero = row.findViewById(R.id.txttermoaditivonumero)
            BtnVerTermoAditivoSalvoEmpresa = row.findViewById(R.id.BtnVerTermoAditivoSalvoEmpresa)
        }


    }

    /**
     * Both click listeners are set on each bind, so a recycled row replaces the listeners left
     * from the record it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.BtnVerTermoAditivoSalvoEmpresa.setOnClickListener { view ->

            val context             = view.context
            // Record fields are read when the button is clicked, not when the row is bound.
            val termoaditivonumero  = items[position].termoaditivonumero
            val emailcliente        = items[position].emailcliente
            val nomecliente         = items[position].nomecliente


            // Request body passed to the image screen, which performs the HTTP lookup
            val auxJsonObject = JSONObject()
            // The body holds the credentials plus the term number and is passed on as one string,
            // because the lookup is done by the launched screen.
            auxJsonObject.put("password", password)
            auxJsonObject.put("username", username)
            auxJsonObject.put("termoaditivonumero", termoaditivonumero)
            val stringjson = auxJsonObject.toString()

            try {
                // This toast is shown before the launch, so the user sees it even if startActivity
                // throws.
                veldetia.meutoast(view.context,"Buscando Imagem base 64 Http")
                val intent = Intent(context, ImagemBase64BuscarEmpresa::class.java)
                intent.putExtra("Titulo",          "Termo Aditivo: "+termoaditivonumero)
                intent.putExtra("TituloEmail",     "Termo Aditivo: "+termoaditivonumero)
                intent.putExtra("Subtitulo",       "Salvo na Empresa")
                // The full request URL is built from enderecoservidorseguro plus a fixed path, and
                // the image screen receives it as an extra.
                intent.putExtra("urlString",       enderecoservidorseguro + "/app/android/buscarrmoaditivoclientebase64.php")
                intent.putExtra("stringjson",      stringjson)
                intent.putExtra("emailcliente",    emailcliente)
                intent.putExtra("nomecliente",     nomecliente)

                // startActivity only queues the new screen, so the next toast appears at once,
                // before any image has been fetched.
                context.startActivity(intent)
                veldetia.meutoast(view.context,"Busca Imagem 64 Http concretizada")
            }catch (ex : Exception){
                // Any exception from building the intent or launching it is caught and shown in a
                // meualert dialog with the exception text; the row stays usable.
                veldetia.meualert(view.context,"Erro ao Buscar Imagem",ex.toString(),"OK")
            }


        }

        // Unlike the image button, this one sends the credentials and term number as separate
        // extras, with no JSON body.
        holder.BtnRelatorioTermoAditivo.setOnClickListener { view ->

            val context = view.context
            try {
                val termoaditivonumero = items[position].termoaditivonumero
                val intent = Intent(view.context, TermoAditivoRelatorio::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("termoaditivonumero", termoaditivonumero)
                view.context.startActivity(intent)
            }catch (ex : Exception){
                veldetia.meualert(context,"Erro ao Buscar Relatório Termo Aditivo",ex.toString(),"ok")
            }
        }
        // Text is bound after the listeners; every field is shown as stored in the record.
        val itensTermosAditivos         = items[position]
        holder.txtnomecliente.setText(itensTermosAditivos.nomecliente)
        holder.txtenderecocobranca.setText(itensTermosAditivos.enderecocobranca)
        holder.txtenderecoinstalacao.setText(itensTermosAditivos.enderecoinstalacao)
        holder.txtemailcliente.setText(itensTermosAditivos.emailcliente)
        holder.txttermoadesaonumero.setText(itensTermosAditivos.termoadesaonumero)
        holder.txttermoaditivonumero.setText(itensTermosAditivos.termoaditivonumero)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val layoutInflater              = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself.
        val cellForRow                  = layoutInflater.inflate(R.layout.user_list_row_termosaditivos, parent, false)
        return ViewHolder(cellForRow)

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
