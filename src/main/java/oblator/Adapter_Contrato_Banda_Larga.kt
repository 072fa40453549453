/*
 * Shows one contract per RecyclerView row from the items list, filling the text fields, decoding
 * stored Base64 signatures into view backgrounds and listing loaned equipment in a nested list.
 * The company signature, the equipment list, username and password come from the constructor and
 * are the same for every row. Only the per-item fields change between rows. Tapping a signed row
 * captures it as a Base64 image in two adapter fields, and that row's send button then builds a
 * JSON payload from them and hands it to veldetia.enviarhttp. The tap must therefore come before
 * the send.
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
 * items decides the row count and each row's fields. arraydadosequipamentoscotrato and
 * dados_contratoprogramacao are read the same way for every position. username and password are
 * used only in the send payload.
 */
class Adapter_Contrato_Banda_Larga(private val items: ArrayList<classecontrato>, private val contextorotinachamadora:Context, private val arraydadosequipamentoscotrato:ArrayList<classecontratoequipamentoscomodato>, private val dados_contratoprogramacao:classecontratoprogramacao,private val username: String, private val password: String) : RecyclerView.Adapter<Adapter_Contrato_Banda_Larga.ViewHolder>() {


    /**
     * Base64 snapshot of the row a tap captured last, empty until then. relatorionumerolocal holds
     * that row's contract number, so only that row's send button posts the snapshot.
     */
    var relatoriobase64local:String = ""
    /**
     * The send check also requires relatoriobase64local to be non-empty, so this field's null
     * start value can never let a send through by itself.
     */
    var relatorionumerolocal:String? = null

    /**
     * Finds every child view once in init, so binding only assigns values. Construction fails if
     * the inflated layout lacks one of these ids or gives it a different view type, because each
     * lookup is cast with a non-null as.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

     lateinit var txttermoadesaonumero:    TextView

     lateinit var txtnomecliente              : TextView

     lateinit var txtenderecocliente         : TextView

     lateinit var txtbairrocliente             : TextView

     lateinit var txtcidadeendcli             : TextView

     lateinit var txtcomplementoendcli         : TextView

     lateinit var txtcpfcliente     : TextView

     lateinit var txtidentidade_ie_cliente : TextView

     lateinit var txtnascimentocliente: TextView

     lateinit var txttelefonescliente  : TextView

     lateinit var txtcelularcliente    : TextView

     lateinit var txtdescricaonomeplano : TextView

     lateinit var txtinstalacaoqtdparcelas: TextView

     lateinit var txtvalordaparcela    : TextView

     lateinit var txtmensalidadevalor  : TextView

     lateinit var txtvencimento    : TextView

     lateinit var txtformacobranca : TextView

     lateinit var txtusername  : TextView

     lateinit var txtpassword  : TextView

     lateinit var txtgarantiabanda : TextView

     lateinit var txtometestemunha1: TextView

     lateinit var txtcpftestemunha1 : TextView

     lateinit var txtometestemunha2  : TextView

     lateinit var txtcpftestemunha2: TextView

     lateinit var txtvalorinstalacao: TextView

     lateinit var imgAssinaturatestemunha1: ImageView

     lateinit var imgAssinaturatestemunha2: ImageView

     lateinit var ImgAssinaturaEmpresa:ImageView

     lateinit var txtdataassinaturas:TextView

     lateinit var txtvelocidade:TextView

     lateinit var ImgAssinaturaCliente:ImageView
     lateinit var txtnomeclienteassinatura:TextView
     lateinit var txtcpfclienteassinatura:TextView
     lateinit var txttextoequipamentosemcomodato:TextView

     /**
      * Gets a layout manager and adapter only when the equipment list is non-empty. Otherwise it
      * is left untouched.
      */
     lateinit var RecicleViewEquipamentosComodato:RecyclerView

     lateinit var txtfranquia:TextView
     lateinit var txtendentregadoccobranca:TextView
     lateinit var txtipcedido:TextView

     /**
      * An ImageView that acts as the send button. Its click handler is attached on every bind.
      */
     lateinit var BtnEnviarEmpresa:ImageView


    init {


        this.txttermoadesaonumero    = row.findViewById(R.id.txttermoadesaonumero) as TextView

        this.txtnomecliente              = row.findViewById(R.id.txtnomecliente) as TextView

        this.txtenderecocliente          = row.findViewById(R.id.txtenderecocliente) as TextView

        this.txtbairrocliente            = row.findViewById(R.id.txtbairrocliente) as TextView

        this.txtcidadeendcli             = row.findViewById(R.id.txtcidadeendcli) as TextView

        this.txtcomplementoendcli         = row.findViewById(R.id.txtcomplementoendcli) as TextView

        this.txtcpfcliente      = row.findViewById(R.id.txtcpfcliente) as TextView

        this.txtidentidade_ie_cliente  = row.findViewById(R.id.txtidentidade_ie_cliente) as TextView

        this.txtnascimentocliente  = row.findViewById(R.id.txtnascimentocliente) as TextView

        this.txttelefonescliente   = row.findViewById(R.id.txttelefonescliente) as TextView

        this.txtcelularcliente      = row.findViewById(R.id.txtcelularcliente) as TextView

        this.txtdescricaonomeplano  = row.findViewById(R.id.txtdescricaonomeplano) as TextView

        this.txtinstalacaoqtdparcelas = row.findViewById(R.id.txtinstalacaoqtdparcelas) as TextView

        this.txtvalordaparcela     = row.findViewById(R.id.txtvalordaparcela) as TextView

        this.txtmensalidadevalor    = row.findViewById(R.id.txtmensalidadevalor) as TextView

        this.txtvencimento     = row.findViewById(R.id.txtvencimento) as TextView

        this.txtformacobranca   = row.findViewById(R.id.txtformacobranca) as TextView

        this.txtusername    = row.findViewById(R.id.txtusername) as TextView

        this.txtpassword     = row.findViewById(R.id.txtpassword) as TextView

        this.txtgarantiabanda = row.findViewById(R.id.txtgarantiabanda) as TextView

        this.txtometestemunha1 = row.findViewById(R.id.txtometestemunha1) as TextView

        this.txtcpftestemunha1 = row.findViewById(R.id.txtcpftestemunha1) as TextView

        this.txtometestemunha2 = row.findViewById(R.id.txtometestemunha2) as TextView

        this.txtcpftestemunha2 = row.findViewById(R.id.txtcpftestemunha2) as TextView

        this.txtvalorinstalacao = row.findViewById(R.id.txtvalorinstalacao) as TextView

        this.imgAssinaturatestemunha1 = row.findViewById(R.id.imgAssinaturatestemunha1) as ImageView

        this.imgAssinaturatestemunha2 = row.findViewById(R.id.imgAssinaturatestemunha2) as ImageView

        this.ImgAssinaturaEmpresa = row.findViewById(R.id.ImgAssinaturaEmpresa) as ImageView

        this.txtdataassinaturas = row.findViewById(R.id.txtdataassinaturas) as TextView

        this.txtvelocidade = row.findViewById(R.id.txtvelocidade) as TextView

        this.ImgAssinaturaCliente = row.findViewById(R.id.ImgAssinaturaCliente) as ImageView

        this.txtnomeclienteassinatura = row.findViewById(R.id.txtnomeclienteassinatura) as TextView

        this.txtcpfclienteassinatura = row.findViewById(R.id.txtcpfclienteassinatura) as TextView

        this.txttextoequipamentosemcomodato = row.findViewById(R.id.txttextoequipamentosemcomodato) as TextView

        this.RecicleViewEquipamentosComodato = row.findViewById(R.id.RecicleViewEquipamentosComodato) as RecyclerView

        this.txtfranquia = row.findViewById(R.id.txtfranquia) as TextView

        this.txtendentregadoccobranca = row.findViewById(R.id.txtendentregadoccobranca) as TextView

         this.txtipcedido= row.findViewById(R.id.txtipcedido) as TextView

        this.BtnEnviarEmpresa = row.findViewById(R.id.BtnEnviarEmpresa) as ImageView


    }

}

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * lets the layout's params resolve against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {



        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.user_list_row_contratobandalarga, parent, false);

        return ViewHolder(v);
    }

    /**
     * Sets plain text fields first, then the signature images, then the equipment section. The
     * bind ends by attaching the send and capture click handlers, which read and write the
     * adapter-wide snapshot fields.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val EntidadeItems = items[position]

        holder.txtipcedido.setText(EntidadeItems.ipcedido)
        holder.txttermoadesaonumero.setText(EntidadeItems.termoadesaonumero)
        holder.txtnomecliente.setText(EntidadeItems.nomecliente)
        holder.txtenderecocliente.setText(EntidadeItems.enderecocliente)
        holder.txtbairrocliente.setText(EntidadeItems.bairrocliente)
        holder.txtcidadeendcli.setText(EntidadeItems.cidadeendcli)

        holder.txtcomplementoendcli.setText(EntidadeItems.complementoendcli)
        holder.txtcpfcliente.setText(EntidadeItems.cpfcliente)
        holder.txtidentidade_ie_cliente.setText(EntidadeItems.identidade_ie_cliente)
        holder.txtnascimentocliente.setText(EntidadeItems.nascimentocliente)
        holder.txttelefonescliente.setText(EntidadeItems.telefonescliente)
        holder.txtcelularcliente.setText(EntidadeItems.celularcliente)
        holder.txtdescricaonomeplano.setText(EntidadeItems.descricaonomeplano)
        holder.txtinstalacaoqtdparcelas.setText(EntidadeItems.instalacaoqtdparcelas)
        holder.txtvalordaparcela.setText(EntidadeItems.valordaparcela)
        holder.txtmensalidadevalor.setText(EntidadeItems.mensalidadevalor)
        holder.txtvencimento.setText(EntidadeItems.vencimento)
        holder.txtformacobranca.setText(EntidadeItems.formacobranca)
        holder.txtusername.setText(EntidadeItems.usernameacessocliente)
        holder.txtpassword.setText(EntidadeItems.passwordacessocliente)
        holder.txtometestemunha1.setText(EntidadeItems.testemunha1_nome)
        holder.txtcpftestemunha1.setText(EntidadeItems.testemunha1_cpf)
        holder.txtometestemunha2.setText(EntidadeItems.testemunha2_nome)
        holder.txtcpftestemunha2.setText(EntidadeItems.testemunha2_cpf)
        holder.txtgarantiabanda.setText(EntidadeItems.garantiadebanda)
        holder.txtvalorinstalacao.setText(EntidadeItems.valorinstalacao)
        holder.txtfranquia.setText(EntidadeItems.franquia)

        // Joins six address parts with single spaces and skips none. Parts A, 10, empty, B, C, D
        // give "A 10  B C D", with a double space where the complement is empty.
        holder.txtendentregadoccobranca.setText(EntidadeItems.enderecocliente+" "+EntidadeItems.numeroendcliente+" "+EntidadeItems.complementoendcli+" "+EntidadeItems.bairrocliente+" "+EntidadeItems.cidadeendcli+" "+ EntidadeItems.ufendcli)


        // A missing signature clears the view background, which a recycled row may still hold.
        // Otherwise the decoded bitmap is set as the view background.
        if(EntidadeItems.testemunha1_assinatura.isNullOrEmpty() )
        {
            holder.imgAssinaturatestemunha1.setBackground(null)
        }
        else
        {

            try {
                // NO_WRAP matches input without line breaks. Malformed Base64 makes decode throw
                // IllegalArgumentException, which the catch below handles.
                val decodedString: ByteArray = Base64.decode(EntidadeItems.testemunha1_assinatura, Base64.NO_WRAP);
                // decodeByteArray returns null when the bytes are not an image. Assigning that to
                // the non-null Bitmap type throws, and it lands in the same catch.
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size);
                holder.imgAssinaturatestemunha1.setBackground(BitmapDrawable(contextorotinachamadora.getResources(), decodedByte));
            } catch (e: Exception) {
                // The exception text goes to veldetia.meutoast and binding continues with the next
                // field, so one bad signature does not stop the row from showing.
                veldetia.meutoast(contextorotinachamadora, e.toString())
            }

        }


        // Same empty-check and decode pattern as the first witness, applied to the second
        // witness's signature.
        if(EntidadeItems.testemunha2_assinatura.isNullOrEmpty() )
        {
            holder.imgAssinaturatestemunha2.setBackground(null)
        }
        else
        {

            try {
                val decodedString: ByteArray = Base64.decode(EntidadeItems.testemunha2_assinatura, Base64.NO_WRAP);
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size);
                holder.imgAssinaturatestemunha2.setBackground(BitmapDrawable(contextorotinachamadora.getResources(), decodedByte));
            } catch (e: Exception) {
                veldetia.meutoast(contextorotinachamadora, e.toString())
            }

        }


        // The company signature comes from dados_contratoprogramacao, so every row shows the same
        // image. It is still decoded again on each bind.
        if(dados_contratoprogramacao.assinaturaempresa.isNullOrEmpty())
        {
            holder.ImgAssinaturaEmpresa.setBackground(null)
        }
        else
        {
            try {
                val decodedString: ByteArray = Base64.decode(dados_contratoprogramacao.assinaturaempresa, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaEmpresa.setBackground(BitmapDrawable(contextorotinachamadora.getResources(), decodedByte));
            } catch (e: Exception) {
                veldetia.meutoast(contextorotinachamadora, e.toString())
            }
        }


        // This same client-signature field also decides, in the row tap handler, whether the row
        // may be captured.
        val textoimgasscliente = EntidadeItems.assinaturacliente
        if(textoimgasscliente.isNullOrEmpty())
        {
            holder.ImgAssinaturaCliente.setBackground(null)
        }
        else
        {
            try {
                val decodedString: ByteArray = Base64.decode(textoimgasscliente, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaCliente.setBackground(BitmapDrawable(contextorotinachamadora.getResources(), decodedByte));
            } catch (e: Exception) {
                veldetia.meutoast(contextorotinachamadora, e.toString())
            }
        }

        // The contract date is shown after a fixed place prefix. The client's name and CPF are
        // repeated in the signature block.
        holder.txtdataassinaturas.setText("Magé/RJ, "+EntidadeItems.datacontrato)
        holder.txtvelocidade.setText(EntidadeItems.velocidade) 
        holder.txtnomeclienteassinatura.setText(EntidadeItems.nomecliente) 
       
        holder.txtcpfclienteassinatura.setText(EntidadeItems.cpfcliente)





        // Tests the adapter-wide equipment list, not a per-row one, so every row shows the same
        // SIM/NAO mark. For example, two equipment entries mark SIM on all contracts.
        if(arraydadosequipamentoscotrato.size==0){holder.txttextoequipamentosemcomodato.setText("EQUIPAMENTOS EM COMODATO: SIM ( )    NAO (X)")}
        else

        {
            holder.txttextoequipamentosemcomodato.setText("EQUIPAMENTOS EM COMODATO: SIM (X)    NAO ( )")
            // A fresh adapter over the shared list is created on each bind.
            val MeuAdapter = Adapter_EquipamentosEmComodato(arraydadosequipamentoscotrato)
            // The layout manager is built from the application context rather than the row's
            // context.
            holder.RecicleViewEquipamentosComodato.layoutManager = LinearLayoutManager(contextorotinachamadora.applicationContext)
            holder.RecicleViewEquipamentosComodato.adapter = MeuAdapter
            MeuAdapter.notifyDataSetChanged()
        }


        // Sending needs a snapshot made first by tapping this row. Without one, only an alert is
        // shown.
        holder.BtnEnviarEmpresa.setOnClickListener { view ->



            if(relatoriobase64local.isNullOrEmpty() || relatorionumerolocal != EntidadeItems.termoadesaonumero)
            {

                // Example: after tapping the row numbered 15, pressing send on row 16 reaches this
                // alert because the numbers differ, while pressing send on row 15 goes to the else
                // branch.
                veldetia.meualert(view.context,"Envio Termo Adesaõ Base 64 a Empresa","Clique na Tela e Salve antes de Enviaar","ok")

            }
            else
            {

                // Adds a PNG data-URI header in front of the stored Base64 text, so the server
                // receives it as a data URL.
                val MeuObjetoJson = "data:image/png;base64,"+relatoriobase64local
                // The payload has four keys: the adapter's credentials, the data-URI image and
                // this row's contract number.
                val resultadopost= JSONObject()
                resultadopost.put("password", password )
                resultadopost.put("username",username)
                resultadopost.put("termoadesaobase64",MeuObjetoJson)
                resultadopost.put("termoadesaonumero",EntidadeItems.termoadesaonumero)


                val dadosenviar = resultadopost.toString()

                // The full address is enderecoservidorseguro plus a fixed path. The JSON text is
                // handed to veldetia.enviarhttp with the view's context, and what follows the
                // request is decided there.
                veldetia.enviarhttp(view.context, enderecoservidorseguro + "/portal/android/recebertermoadesaoclientebase64.php", dadosenviar)
            }

        }


        // A row can be captured only when its client signature is present. Otherwise an alert is
        // shown and the snapshot fields keep their earlier values.
        holder.itemView.setOnClickListener { view ->


            if(items[position].assinaturacliente.isNullOrEmpty() )
            {

                veldetia.meualert(view.context,"Operação não Permitida","Contrato Permanência Ainda Não Assinado Pelo Cliente.","OK")

            }
            else
            {
                // The send button is hidden so it does not appear in the captured image
                holder.BtnEnviarEmpresa.setVisibility(View.INVISIBLE)
                // Captures the whole row view through veldetia.View_To_BitmapBase64. This
                // overwrites any earlier snapshot, so only the most recently tapped row can be
                // sent.
                relatoriobase64local = veldetia.View_To_BitmapBase64(view.context, view)
                // Recording the contract number ties the snapshot to this row, which the send
                // handler checks before posting.
                relatorionumerolocal = EntidadeItems.termoadesaonumero
                // Restored straight after capture, so the button shows again once the snapshot is
                // taken.
                holder.BtnEnviarEmpresa.setVisibility(View.VISIBLE)

                veldetia.meualert(view.context,"Salvar Contrato como Imagem","Operação Realizada Com Sucesso.","OK")

            }

        }

    }





    /**
     * Only items decides the row count. The equipment list changes the content inside each row,
     * never how many rows there are.
     */
    override fun getItemCount(): Int {

        return items.size
    }
}
