/*
 * Shows a list of UserDto billing records (boleto, value, due date, payment type, linhadigitavel)
 * in a RecyclerView, and opens a dialog with the full record when a row is tapped.
 * onCreateViewHolder inflates each row, the ViewHolder finds the row's TextViews once, and
 * onBindViewHolder fills them and attaches the tap handler. The dialog's buttons do one of three
 * things: copy the linhadigitavel to the clipboard, open a page built from enderecoservidor and
 * the boleto, or send the logged-in user's name and password with the boleto to the server. That
 * server's reply is passed to retornoenvioemail, which shows it as a Toast. Toasts, the clipboard
 * and the request all use the contexto passed to the constructor.
 */
package dradevio.gigaflexinternet.Adapters

import VeldeTia.veldetia

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecoservidor
import ralvovia.com.br.clientegigaflex.enderecoservidorseguro
import ralvovia.com.br.clientegigaflex.nomeusuariologado
import ralvovia.com.br.clientegigaflex.senhausuariologado

import dradevio.gigaflexinternet.dtos.UserDto

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UsersAdapter( private val items: ArrayList<UserDto>, var contexto:Context) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {

    /**
     * Looks up each row view once in init, so binding a recycled row only assigns text and does
     * not search the view tree again.
     */
    class ViewHolder (row: View) : RecyclerView.ViewHolder(row){
        lateinit var  txtboleto:TextView

        lateinit var  txtvalor:TextView
        lateinit var txtvencimento:TextView
        lateinit var txttiporecebimento:TextView
        lateinit var  txtpagavelonde:TextView
        lateinit var imagem:ImageView
        lateinit var txtlinhadigitavel:TextView
        init {
            txtboleto = row.findViewById(R.id.txtboleto)

            txtvalor = row.findViewById(R.id.txtvalor)
            txtvencimento=row.findViewById(R.id.txtvencimento)
            txttiporecebimento=row.findViewById(R.id.txttiporecebimento)
            txtpagavelonde=row.findViewById(R.id.txtpagavelonde)
            imagem=row.findViewById(R.id.ImgRecicleView)
            txtlinhadigitavel=row.findViewById(R.id.txtlinhadigitavel)
        }
    }

    /**
     * Expects a JSON array whose first object holds "sucesso" and "mensagemerro". For example,
     * [{"sucesso":"ok","mensagemerro":""}] shows the success Toast, and any other sucesso value
     * shows mensagemerro. A null or empty reply shows the connection-failure Toast.
     */
    fun retornoenvioemail(resultado:String?){
        if (resultado.isNullOrEmpty()) {
            Toast.makeText(contexto,"Falha na Conexao...",Toast.LENGTH_LONG).show()
        }else {
            // An empty array or a missing key also throws JSONException from getJSONObject or
            // getString, so those cases reach the catch as well.
            try {
                val jsonarray_resultado= JSONArray(resultado)

                val sucesso= jsonarray_resultado.getJSONObject(0).getString("sucesso")
                val mensagemerro= jsonarray_resultado.getJSONObject(0).getString("mensagemerro")

                if (sucesso=="ok"){
                    Toast.makeText(contexto,"EMAIL ENVIADO COM SUCESSO!!!",Toast.LENGTH_LONG).show()
                }else{Toast.makeText(contexto,mensagemerro,Toast.LENGTH_LONG).show()}
            } catch (e: JSONException) {
                // a reply that is not the expected JSON array, such as an error page
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.imagem.setOnClickListener({"Clickey Imagem. posicao: ${position}"})


        // The tap handler uses the position given at bind time, and reads items[position] each
        // time it runs.
        holder.itemView.setOnClickListener { v->
            val boleto = items[position].boleto
            val meucontexto=v.context

            val layoutdialogfatura=LayoutInflater.from(meucontexto).inflate(R.layout.layout_dialog_fatura,null)
            val meudialogbulder=AlertDialog.Builder(meucontexto)
            meudialogbulder.setView(layoutdialogfatura)
            meudialogbulder.setTitle("Fatura do Cliente")
            // show() returns the AlertDialog, which is kept so the close image can dismiss it. The
            // fields below are filled after showing, on the same inflated view the dialog
            // displays.
            val janeladebaixo=meudialogbulder.show()

            //preenchendo os detalhes
            layoutdialogfatura.findViewById<TextView>(R.id.txttiporecebimento).setText(items[position].tiporecebimento)
            layoutdialogfatura.findViewById<TextView>(R.id.txtboleto).setText(items[position].boleto)
            layoutdialogfatura.findViewById<TextView>(R.id.txtvencimento).setText(items[position].vencimento)
            layoutdialogfatura.findViewById<TextView>(R.id.txtvalor).setText(items[position].valor)
            layoutdialogfatura.findViewById<TextView>(R.id.txtpagavelonde).setText(items[position].pagavelonde)
            layoutdialogfatura.findViewById<TextView>(R.id.txtlinhadigitavel).setText(items[position].linhadigitavel)


            layoutdialogfatura.findViewById<ImageView>(R.id.BtnSairDialogFatura).setOnClickListener{janeladebaixo.dismiss()}
            layoutdialogfatura.findViewById<Button>(R.id.btncopiarcodigobarras).setOnClickListener {
                val linhadigitavel=items[position].linhadigitavel
                // A null or empty line shows an alert, so an empty clip is never copied.
                if (linhadigitavel.isNullOrEmpty()){
                    veldetia.meualert(contexto,"Copiar Linha Digitael","Linha Digitavel Inexistente","ok")
                }else{
                    var clipboard = contexto.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    var clip = ClipData.newPlainText("Label",linhadigitavel)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(contexto,"Linha Digitável Copiada",Toast.LENGTH_LONG).show()
                }

            }

            layoutdialogfatura.findViewById<Button>(R.id.btnverfatura).setOnClickListener {
                // The boleto is appended as-is. For example, boleto "123" gives enderecoservidor +
                // ".../imprimeboletodagerencianet.php?dadosboleto=123".
                val url =enderecoservidor + "/app/gerencianet/boleto/imprimeboletodagerencianet.php?dadosboleto="+ boleto;
                val i = Intent(Intent.ACTION_VIEW);
                i.data = Uri.parse(url);
                // startActivity throws when no installed app can handle the URL. The exception
                // text is then shown as a Toast, so the tap does not crash the app.
                try {
                    meucontexto.startActivity(i);
                } catch (e:Exception) {
                    val mensagemerro=e.toString()
                    Toast.makeText(it.context,mensagemerro,Toast.LENGTH_LONG).show()
                }
            }

            // Builds a body such as {"password":…,"username":…,"boletonossonumero":…} and posts it
            // to the secure server address. The callback hands the reply string to
            // retornoenvioemail.
            layoutdialogfatura.findViewById<Button>(R.id.btnbaixarfaturapdf).setOnClickListener {
                val meujsonfatura = JSONObject()
                meujsonfatura.put("password", senhausuariologado)
                meujsonfatura.put("username", nomeusuariologado)
                meujsonfatura.put("boletonossonumero", boleto)

                val stringjson=meujsonfatura.toString()

                veldetia.sendHTTPData(contexto,enderecoservidorseguro + "/app/android/boletogerencianet/emailgerencianetlinkpdfjson.php",stringjson) {
                    retornoenvioemail(it) }


            }
        }

        // The row shows only five fields. pagavelonde and the image are filled only in the dialog.
        holder.txtboleto.text=items[position].boleto
        holder.txtvalor.text=items[position].valor
        holder.txtvencimento.text=items[position].vencimento
        holder.txttiporecebimento.text=items[position].tiporecebimento
        holder.txtlinhadigitavel.text=items[position].linhadigitavel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false so the row gets its layout params from the parent,
        // while RecyclerView itself attaches the view.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row,parent,false)
        return ViewHolder(view)
    }

    /**
     * The count follows items.size, so changes to the list must be followed by a notify call for
     * the RecyclerView to redraw.
     */
    override fun getItemCount(): Int {
        return items.size

    }



}
