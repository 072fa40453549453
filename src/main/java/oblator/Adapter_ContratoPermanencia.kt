/*
 * Shows a list of permanence contracts, one row per contract, and lets the user capture a row as
 * an image and send it to the server. onBindViewHolder fills each row from its classecontrato,
 * from the company signature held in dados_contratoprogramacao, and from the shared list of extra
 * benefits. Tapping a row stores a Base64 snapshot of that row in relatoriobase64local and its
 * contract number in relatorionumerolocal. The send button on a row works only after that same row
 * has been captured, so a capture must come before a send.
 */
package oblator

import VeldeTia.veldetia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecoservidorseguro

import org.json.JSONObject

/**
 * The items, the benefit list and dados_contratoprogramacao are used as given, and username and
 * password go into every send request.
 */
class Adapter_ContratoPermanencia(private val items: ArrayList<classecontrato>,
                                  var contexto:Context,
                                  private val arrayoutrasvantagems:ArrayList<classecontratooutrasvantagens>,
                                  private val username:String?,
                                  private val password:String?,
                                  private val dados_contratoprogramacao: classecontratoprogramacao): RecyclerView.Adapter<Adapter_ContratoPermanencia.ViewHolder>() {
    /**
     * Holds the single most recent row snapshot for the whole adapter, not one per row, so
     * capturing another row replaces it. An empty value means nothing has been captured yet.
     */
    var relatoriobase64local:String=""
    // contract number of the row captured in relatoriobase64local; only that row sends it
    var relatorionumerolocal:String?=null
    /**
     * Sets up both click listeners and then fills every view. Each image view is set again on
     * every bind, including to null, so a recycled holder never shows the previous row's
     * signature.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.BtnEnviarFidelidadeEmpresa.setOnClickListener {
            // Blocks the send when nothing is captured or when the capture belongs to another row.
            // For example, capturing contract 10 and then tapping send on contract 11 shows the
            // save-first alert instead.
            if (relatoriobase64local.isNullOrEmpty() || relatorionumerolocal != item.termoadesaonumero)
                veldetia.meualert(it.context,
                                        "Envio Contrato Permanência Base 64 a Empresa",
                                        "Clique na Tela e Salve antes de Enviaar",
                                        "ok")
            else
            {
                // The stored snapshot is raw Base64, so the PNG data-URI header is added here,
                // only in the request.
                val dados_assinaturacliente= "data:image/png;base64,"+relatoriobase64local
                // The request body is a JSON object with the credentials, the prefixed image and
                // the row's contract number, posted through veldetia.enviarhttp.
                val json = JSONObject()
                json.put("password",password)
                json.put("username",username)
                json.put("contratopermanenciabase64",dados_assinaturacliente)
                json.put("termoadesaonumero",item.termoadesaonumero)
                val myjson = json.toString()
                veldetia.enviarhttp(it.context,
                                          enderecoservidorseguro + "/app/android/recebercontratopermanenciabase64.php",
                                           myjson)
            }

        }
        holder.itemView.setOnClickListener {
            // A row without a client signature cannot be captured, so only signed contracts can
            // reach the send step.
            if (items[position].assinaturacliente.isNullOrEmpty())
                veldetia.meualert(it.context, "Operação não Permitida", "Contrato Permanência Ainda Não Assinado Pelo Cliente.", "OK")
            else{
                // The send button is hidden while the row is rendered to Base64 so it does not
                // appear in the saved image, and it is shown again afterwards.
                holder.BtnEnviarFidelidadeEmpresa.visibility=View.INVISIBLE
                relatoriobase64local=veldetia.View_To_BitmapBase64(it.context,it)
                relatorionumerolocal=item.termoadesaonumero
                veldetia.meualert(it.context, "Salvar Permanência como Imagem", "Operação Realizada Com Sucesso.", "OK")
                holder.BtnEnviarFidelidadeEmpresa.visibility=View.VISIBLE
            }

        }
        // Null and empty signatures are treated the same way: the client signature view is
        // cleared.
        var dados = item.assinaturacliente ?: ""
        if(dados.isNullOrEmpty())
            holder.ImgAssinaturaCliente.background = null
        else
        {
            try {
                // Bad Base64 makes decode throw. A byte array that is not an image makes
                // decodeByteArray return null, which fails the non-null Bitmap declaration. Both
                // cases end in the catch, which reports the exception text through
                // veldetia.meutoast.
                val decodedString = Base64.decode(dados, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaCliente.background = BitmapDrawable(contexto.resources, decodedByte)
            }catch (e:Exception){
                veldetia.meutoast(contexto,e.toString())
            }
        }
        //assinatura empresa
        dados = dados_contratoprogramacao.assinaturaempresa
        if(dados.isNullOrEmpty())
            holder.ImgAssinaturaEmpresa.background = null
        else
        {
            try {
                val decodedString = Base64.decode(dados, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaEmpresa.background = BitmapDrawable(contexto.resources, decodedByte)
            }catch (e:Exception){
                veldetia.meutoast(contexto,e.toString())
            }

        }
        holder.txtometestemunha1.text=item.testemunha1_nome
        holder.txtometestemunha2.text=item.testemunha2_nome
        holder.txtcpftestemunha1.text=item.testemunha1_cpf
        holder.txtcpftestemunha2.text=item.testemunha2_cpf
        // A fixed place label is put in front of the contract date.
        holder.txtdataassinaturas.text="Magé -RJ, " + item.datacontrato
        holder.txtnomeclienteassinatura.text=item.nomecliente
        holder.txtcpfclienteassinatura.text=item.cpfcliente
        // Builds the contract opening paragraph from fixed text with the client name, contract
        // number and contract date of this row inserted.
        holder.ImgPeloPresenteInstrumento.text="Pelo presente instrumento, de um lado a doravante PROVEDOR EXEMPLO " +
                "LTDA " +
                "denominada PRESTADORA, qualificada no Contrato de Prestação de Serviço de Comunicação Multimídia " +
                "devidamente identificado na cláusula 1.1 do termo de adesão, e de outro lado, o ASSINANTE Sr.(a) " + item.nomecliente +
                " devidamente qualificado no termo de adesão no. "+item.termoadesaonumero+"  assinado em "+ item.datacontrato+"."


        // The two witness signatures are decoded separately, so a failure on one does not stop the
        // other from being set.
        dados = item.testemunha1_assinatura
        val dados1 = item.testemunha2_assinatura
        if(dados.isNullOrEmpty())
            holder.imgAssinaturatestemunha1.background = null
        else
        {
            try {
                val decodedString = Base64.decode(dados, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.imgAssinaturatestemunha1.background = BitmapDrawable(contexto.resources, decodedByte)
            }catch (e:Exception){
                veldetia.meutoast(contexto,e.toString())
            }
        }
        if(dados1.isNullOrEmpty())
            holder.imgAssinaturatestemunha2.background = null
        else
        {
            try {
                val decodedString = Base64.decode(dados1, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.imgAssinaturatestemunha2.background = BitmapDrawable(contexto.resources, decodedByte)
            }catch (e:Exception){
                veldetia.meutoast(contexto,e.toString())
            }
        }

        // A new nested adapter is built on each bind. Every row gets the same arrayoutrasvantagems
        // list, so the benefits shown do not depend on the contract.
        val vantegens = Adapter_ContratoOutrasVantegens(arrayoutrasvantagems)
        holder.RecicleOutrasVantagens.layoutManager = LinearLayoutManager(contexto.applicationContext)
        holder.RecicleOutrasVantagens.adapter = vantegens

        // Tells the new nested adapter to redraw its list of benefits.
        vantegens.notifyDataSetChanged()
    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_contratofidelidade, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Looks up every child view once, when the holder is created, so that binds reuse these
     * references instead of searching the layout again.
     */
    class ViewHolder(row: View): RecyclerView.ViewHolder(row) {
        lateinit var ImgPeloPresenteInstrumento: TextView
        lateinit var RecicleOutrasVantagens: RecyclerView
        lateinit var ImgAssinaturaEmpresa:ImageView
        lateinit var txtometestemunha1: TextView
        lateinit var txtcpftestemunha1: TextView
        lateinit var txtometestemunha2: TextView
        lateinit var txtcpftestemunha2: TextView
        lateinit var imgAssinaturatestemunha1: ImageView
        lateinit var imgAssinaturatestemunha2: ImageView
        lateinit var ImgAssinaturaCliente: ImageView
        lateinit var txtdataassinaturas: TextView
        lateinit var txtnomeclienteassinatura: TextView
        lateinit var txtcpfclienteassinatura: TextView
        lateinit var BtnEnviarFidelidadeEmpresa: ImageView



        /**
         * Each cast assumes the layout id exists with the stated view type. A missing id or a
         * different type fails here when the holder is created, not later during bind.
         */
        init {
            ImgPeloPresenteInstrumento = row.findViewById(R.id.ImgPeloPresenteInstrumento) as TextView
            RecicleOutrasVantagens = row.findViewById(R.id.RecicleOutrasVantagens) as RecyclerView
            ImgAssinaturaEmpresa = row.findViewById(R.id.ImgAssinaturaEmpresa) as ImageView
            txtometestemunha1 = row.findViewById(R.id.txtometestemunha1) as TextView
            txtcpftestemunha1 = row.findViewById(R.id.txtcpftestemunha1) as TextView
            txtometestemunha2 = row.findViewById(R.id.txtometestemunha2) as TextView
            txtcpftestemunha2 = row.findViewById(R.id.txtcpftestemunha2) as TextView
            imgAssinaturatestemunha1 = row.findViewById(R.id.imgAssinaturatestemunha1) as ImageView
            imgAssinaturatestemunha2 = row.findViewById(R.id.imgAssinaturatestemunha2) as ImageView
            ImgAssinaturaCliente = row.findViewById(R.id.ImgAssinaturaCliente) as ImageView

            txtdataassinaturas = row.findViewById(R.id.txtdataassinaturas) as TextView
            txtnomeclienteassinatura = row.findViewById(R.id.txtnomeclienteassinatura) as TextView
            txtcpfclienteassinatura = row.findViewById(R.id.txtcpfclienteassinatura) as TextView
            BtnEnviarFidelidadeEmpresa = row.findViewById(R.id.BtnEnviarFidelidadeEmpresa) as ImageView
        }
    }

}
