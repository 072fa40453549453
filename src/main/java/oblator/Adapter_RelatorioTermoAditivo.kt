/*
 * Binds a list of contract-amendment records to RecyclerView rows, filling text fields and drawing
 * up to four Base64-encoded signature images as view backgrounds. Tapping a row whose customer
 * signature is present renders that row through veldetia.View_To_BitmapBase64 and stores the
 * result and the row's term number in two adapter-level fields that all rows share. A row's send
 * button checks that the stored term number matches its own record before it posts a JSON body
 * with the credentials, the image as a PNG data URI and the term number. So each row must be
 * tapped before its send button will post anything.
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

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecoservidorseguro


import org.json.JSONObject

/**
 * items is read by position on every bind; the context supplies resources for the signature
 * drawables and the target for error toasts; username and password are used only inside the JSON
 * payload built by the send button.
 */
class Adapter_RelatorioTermoAditivo
    (
    private val items: ArrayList<classetermoaditivo>,
    private val contextorotinachamadora:Context,
    private val username:String,
    private val password:String
):RecyclerView.Adapter<Adapter_RelatorioTermoAditivo.ViewHolder>()
{
    // Holds the latest row capture. It stays empty until the first tap on a signed row, and it is
    // a single value for the whole adapter, so capturing a second row overwrites the first.
    var termoaditivobase64 = ""
    // number of the term whose row was captured in termoaditivobase64; only that row sends it
    var termoaditivonumerolocal: String? = null
    // Looks up every child view once, so each later bind only assigns values to stored references.
    class ViewHolder(row : View):RecyclerView.ViewHolder(row)
    {
        lateinit var txttermoaditivonumero:TextView
        lateinit var txttermoadesaonumero:TextView
        lateinit var txtnomecliente:TextView
        lateinit var txtenderecocobranca:TextView
        lateinit var txtenderecoinstalacao:TextView
        lateinit var txtcpfcliente:TextView
        lateinit var txtidentidade_ie_cliente:TextView
        lateinit var txtnascimentocliente:TextView
        lateinit var txttelefonescliente:TextView
        lateinit var txtcelularcliente:TextView
        lateinit var txtdescricaonomeplano:TextView
        lateinit var txtmensalidadevalor:TextView
        lateinit var txtvencimento:TextView
        lateinit var txtformacobranca:TextView
        lateinit var txtgarantiabanda:TextView
        lateinit var txtometestemunha1:TextView
        lateinit var txtcpftestemunha1:TextView
        lateinit var txtometestemunha2:TextView
        lateinit var txtcpftestemunha2:TextView
        lateinit var imgAssinaturatestemunha1:ImageView
        lateinit var imgAssinaturatestemunha2:ImageView
        lateinit var ImgAssinaturaEmpresa:ImageView
        lateinit var txtdataassinaturas:TextView
        lateinit var txtvelocidade:TextView
        lateinit var ImgAssinaturaCliente:ImageView
        lateinit var txtnomeclienteassinatura:TextView
        lateinit var txtcpfclienteassinatura:TextView
        lateinit var txtfranquia:TextView
        lateinit var txtipcedido:TextView
        lateinit var BtnEnviarTermoAditivoEmpresa:ImageView

        /**
         * Every id must exist in user_list_row_termoaditivo; each findViewById result goes into a
         * non-null lateinit field, so a missing id fails while the holder is built rather than
         * during binding.
         */
        init
        {
            txttermoaditivonumero=row.findViewById<TextView>(R.id.txttermoaditivonumero)
            txttermoadesaonumero=row.findViewById<TextView>(R.id.txttermoadesaonumero)
            txtnomecliente=row.findViewById<TextView>(R.id.txtnomecliente)
            txtenderecocobranca=row.findViewById<TextView>(R.id.txtenderecocobranca)
            txtenderecoinstalacao=row.findViewById<TextView>(R.id.txtenderecoinstalacao)
            txtcpfcliente=row.findViewById<TextView>(R.id.txtcpfcliente)
            txtidentidade_ie_cliente=row.findViewById<TextView>(R.id.txtidentidade_ie_cliente)
            txtnascimentocliente=row.findViewById<TextView>(R.id.txtnascimentocliente)
            txttelefonescliente=row.findViewById<TextView>(R.id.txttelefonescliente)
            txtcelularcliente=row.findViewById<TextView>(R.id.txtcelularcliente)
            txtdescricaonomeplano=row.findViewById<TextView>(R.id.txtdescricaonomeplano)
            txtmensalidadevalor=row.findViewById<TextView>(R.id.txtmensalidadevalor)
            txtvencimento=row.findViewById<TextView>(R.id.txtvencimento)
            txtformacobranca=row.findViewById<TextView>(R.id.txtformacobranca)
            txtgarantiabanda=row.findViewById<TextView>(R.id.txtgarantiabanda)
            txtometestemunha1=row.findViewById<TextView>(R.id.txtometestemunha1)
            txtcpftestemunha1=row.findViewById<TextView>(R.id.txtcpftestemunha1)
            txtometestemunha2=row.findViewById<TextView>(R.id.txtometestemunha2)
            txtcpftestemunha2=row.findViewById<TextView>(R.id.txtcpftestemunha2)
            imgAssinaturatestemunha1=row.findViewById<ImageView>(R.id.imgAssinaturatestemunha1)
            imgAssinaturatestemunha2=row.findViewById<ImageView>(R.id.imgAssinaturatestemunha2)
            ImgAssinaturaEmpresa=row.findViewById<ImageView>(R.id.ImgAssinaturaEmpresa)
            txtdataassinaturas=row.findViewById<TextView>(R.id.txtdataassinaturas)
            txtvelocidade=row.findViewById<TextView>(R.id.txtvelocidade)
            ImgAssinaturaCliente=row.findViewById<ImageView>(R.id.ImgAssinaturaCliente)
            txtnomeclienteassinatura=row.findViewById<TextView>(R.id.txtnomeclienteassinatura)
            txtcpfclienteassinatura=row.findViewById<TextView>(R.id.txtcpfclienteassinatura)
            txtfranquia=row.findViewById<TextView>(R.id.txtfranquia)
            txtenderecocobranca=row.findViewById<TextView>(R.id.txtenderecocobranca)
            txtipcedido=row.findViewById<TextView>(R.id.txtipcedido)
            BtnEnviarTermoAditivoEmpresa=row.findViewById<ImageView>(R.id.BtnEnviarTermoAditivoEmpresa)
        }
    }

    // attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
    // so the row's layout params are resolved.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_termoaditivo,parent,false)
        return ViewHolder(view)
    }

    // Holders are recycled, so every field and both listeners are set again on each bind; a value
    // left unset would show the previous record's data.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txttermoaditivonumero.text=this.items[position].termoaditivonumero
        holder.txttermoadesaonumero.text=this.items[position].termoadesaonumero
        holder.txtnomecliente.text=this.items[position].nomecliente
        holder.txtenderecocobranca.text=this.items[position].enderecocobranca
        holder.txtenderecoinstalacao.text=this.items[position].enderecoinstalacao
        holder.txtcpfcliente.text=this.items[position].cpfcliente
        holder.txtidentidade_ie_cliente.text=this.items[position].identidade_ie_cliente
        holder.txtnascimentocliente.text=this.items[position].nascimentocliente
        holder.txttelefonescliente.text=this.items[position].telefonescliente
        holder.txtcelularcliente.text=this.items[position].celularcliente
        holder.txtdescricaonomeplano.text=this.items[position].descricaonomeplano
        holder.txtmensalidadevalor.text=this.items[position].mensalidadevalor
        holder.txtvencimento.text=this.items[position].vencimento
        holder.txtformacobranca.text=this.items[position].formacobranca
        holder.txtometestemunha1.text= this.items[position].testemunha1_nome
        holder.txtcpftestemunha1.text= this.items[position].testemunha1_cpf
        holder.txtometestemunha2.text= this.items[position].testemunha2_nome
        holder.txtcpftestemunha2.text=this.items[position].testemunha2_cpf
        holder.txtgarantiabanda.text=this.items[position].garantiabanda
        holder.txtfranquia.text=this.items[position].franquia
        holder.txtipcedido.text=this.items[position].ipcedido

        // A null or empty signature clears the background so a recycled row does not keep another
        // record's image. Otherwise the text is Base64-decoded, turned into a Bitmap and wrapped
        // with the context's resources. Invalid Base64 makes decode throw, and bytes that are not
        // an image make decodeByteArray return null, which fails the non-null Bitmap declaration;
        // both cases go to the catch.
        if(this.items[position].testemunha1_assinatura.isNullOrEmpty())
        {
            holder.imgAssinaturatestemunha1.background = null
        }else{
            try
            {
                val assinaturabase64 = Base64.decode(this.items[position].testemunha1_assinatura, Base64.NO_WRAP)
                val assstestemunha: Bitmap = BitmapFactory.decodeByteArray(assinaturabase64, 0, assinaturabase64.size)
                val fundo = BitmapDrawable(contextorotinachamadora.resources, assstestemunha )
                holder.imgAssinaturatestemunha1.background = fundo

            }catch (ex: Exception)
            {
                // On failure only a toast with the exception text appears, and the background
                // keeps whatever it held before.
                veldetia.meutoast(contextorotinachamadora,ex.toString())
            }
        }

        // Same decode path as the first witness signature, applied to the second witness field.
        if(this.items[position].testemunha2_assinatura.isNullOrEmpty())
        {
            holder.imgAssinaturatestemunha2.background = null
        }else{
            try{
                val assinaturabase64= Base64.decode(this.items[position].testemunha2_assinatura,Base64.NO_WRAP)
                val assstestemunha: Bitmap =BitmapFactory.decodeByteArray(assinaturabase64,0,assinaturabase64.size)
                val fundo= BitmapDrawable(contextorotinachamadora.resources,assstestemunha)
                holder.imgAssinaturatestemunha2.background=fundo
            }catch (ex:Exception)
            {
                veldetia.meutoast(contextorotinachamadora,ex.toString())
            }

        }

        // Same decode path, applied to the company signature.
        if(this.items[position].assinaturaempresa.isNullOrEmpty())
        {
            holder.ImgAssinaturaEmpresa.background = null
        }
        else
        {
            try {
                val assinaturabase64=Base64.decode(this.items[position].assinaturaempresa,Base64.NO_WRAP)
                val assinatura: Bitmap =BitmapFactory.decodeByteArray(assinaturabase64,0,assinaturabase64.size)
                val fundo=BitmapDrawable(contextorotinachamadora.resources,assinatura)
                holder.ImgAssinaturaEmpresa.background=fundo
            }catch (ex:Exception)
            {
                veldetia.meutoast(contextorotinachamadora,ex.toString())
            }
        }

        // Customer signature; this same field also decides whether a row tap may capture the row.
        if(this.items[position].assinaturacliente.isNullOrEmpty())
        {
            holder.ImgAssinaturaCliente.background = null
        }
        else
        {
            try {
                val assinaturabase64=Base64.decode(this.items[position].assinaturacliente, Base64.NO_WRAP)
                val assinatura: Bitmap =BitmapFactory.decodeByteArray(assinaturabase64,0,assinaturabase64.size)
                val fundo=BitmapDrawable(contextorotinachamadora.resources,assinatura)
                holder.ImgAssinaturaCliente.background=fundo
            }catch (ex:Exception)
            {
                veldetia.meutoast(contextorotinachamadora,ex.toString())
            }
        }

        // The date text is always prefixed with the fixed place text, so an empty datacontrato
        // still shows "Magé/RJ, ".
        holder.txtdataassinaturas.text="Magé/RJ, "+this.items[position].datacontrato
        holder.txtvelocidade.text=this.items[position].velocidade
        // Name and CPF are shown a second time, under the customer signature.
        holder.txtnomeclienteassinatura.text=this.items[position].nomecliente
        holder.txtcpfclienteassinatura.text=this.items[position].cpfcliente

        //clique para salvar como imagem
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // Without a customer signature nothing is captured, and any capture taken earlier
                // from another row stays stored.
                if(items[position].assinaturacliente.isNullOrEmpty())
                {
                    veldetia.meualert(v.context,"Operação não Permitida","Termo de Aditivo Ainda Não Assinado Pelo Cliente.",
                                    "OK")
                }else {
                    //aqui se assinado
                    holder.BtnEnviarTermoAditivoEmpresa.visibility=View.INVISIBLE
                    // v is the row's itemView, so the whole row is rendered; the send button was
                    // hidden on the line above so it does not appear in the image.
                    termoaditivobase64=veldetia.View_To_BitmapBase64(v.context,v)
                    // Ties the capture to this record; the send button compares against this
                    // value.
                    termoaditivonumerolocal=items[position].termoaditivonumero
                    veldetia.meualert(v.context,"Salvar Termo Aditio como Imagem","Termo Aditivo Base64 Salvo","OK")
                }
                // Runs in both branches, so the button is visible again after every tap.
                holder.BtnEnviarTermoAditivoEmpresa.visibility=View.VISIBLE
            }
        })

        // The record is held here so the send listener compares and sends this row's term number.
        val userDto = items[position]

        holder.BtnEnviarTermoAditivoEmpresa.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Blocks sending when nothing has been captured yet or when the capture belongs to
                // another row. For example, after tapping a row with number "7", pressing the
                // button on a row with number "8" compares "7" with "8" and shows the alert.
                if(termoaditivobase64.isNullOrEmpty() || termoaditivonumerolocal != userDto.termoaditivonumero)
                {
                    veldetia.meualert(v.context,"Envio Termo Aditivo ao Contrato Base 64 a Empresa","Clique na Tela e Salve antes de Enviaar","ok")
                }
                else
                {
                    // The prefix turns the stored Base64 text into a PNG data URI before it is
                    // sent.
                    val termoaditivobase=("data:image/png;base64,"+termoaditivobase64)

                    // The body carries four keys: the credentials, the image data URI and the term
                    // number of this row.
                    val dadosJson = JSONObject()
                    dadosJson.put("password", password)
                    dadosJson.put("username", username)
                    dadosJson.put("termoaditivobase64", termoaditivobase)
                    dadosJson.put("termoaditivonumero", userDto.termoaditivonumero)
                    val dadosPush=dadosJson.toString()
                    // The endpoint is the shared server base address plus a fixed path.
                    val urlpush= enderecoservidorseguro + "/exemplo/android/receberaditivocontratualbase64.php"
                    // The result of the request is not inspected here, and the stored capture is
                    // not cleared, so pressing the button again sends the same image again.
                    veldetia.enviarhttp(v.context,urlpush,dadosPush)

                }
            }
        })
    }

    // The count comes straight from the list, so changes to items show only after the adapter is
    // notified.
    override fun getItemCount(): Int {
        return this.items.size
    }
}
