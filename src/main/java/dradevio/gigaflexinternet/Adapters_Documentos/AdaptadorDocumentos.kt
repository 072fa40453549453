package dradevio.gigaflexinternet.Adapters_Documentos

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R

import dradevio.gigaflexinternet.dtos_documentos.UserTo_Documentos

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Rows map one to one onto items by adapter position.
 */
class AdaptadorDocumentos(private val items: ArrayList<UserTo_Documentos>) : RecyclerView.Adapter<AdaptadorDocumentos.ViewHolder>() {

    /**
     * Binds one row. The click listener reads items[position] when clicked and opens a dialog that
     * scales the image to exactly 400x400 without keeping its shape: a 1600x800 image scales by
     * 0.25 and 0.5. A bad image shows the exception text in a Toast.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        //Quando clicar na imagem, e iniciar a função
        holder.ImgDoc.setOnClickListener {

            //Criando uma variável para pegar o contexto da view
            val context = it.context

            //Criando uma variável para colocar qual será a minha janela pop up
            val view = LayoutInflater.from(context).inflate(R.layout.visualizarimagem, null)

            //Criando um builderDialog , abaixo estou colocando a view ( visualizarimagem )
            val builderDialog = AlertDialog.Builder(context).setView(view)

            //Adicionando um texto em cima da view ( visualizarimagem )
            builderDialog.setTitle("Visualizar Documento")

            //Mostra a view
            val show = builderDialog.show()

            //Apagando rastro da imagem
            show.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)

            //Pegando os itens da lista
            var userDto = items[position]

            //Definindo a nossa exceção para converter a imagem que veio em String para formato de Imagem
            try {

                //Captura a imagem que veio em base64
                var imb64 = userDto.imagembase64

                //Apagando rastro da imagem
                show.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)

                //Verificando se a imagem em base64 não está vazia
                if (!imb64.isNullOrEmpty()) {

                    //Transformando o base64 em binário
                    val encodeBytes = Base64.decode(imb64, Base64.DEFAULT)

                    //Decodificando as bytes em codigo binario já convertendo em objeto de imagem
                    val decodedByte = BitmapFactory.decodeByteArray(encodeBytes, 0, encodeBytes.size)

                    //Referenciando uma variavel que guarda um bitmap, e definindo width e height
                    var bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)

                    //Criando um canvas (desenha a nossa foto em bitmap)
                    val canvas = Canvas( bitmap )

                    //Usaremos para definir as proporções da nossa imagem
                    val matrix = Matrix()

                    //Retirando as dimensões da imagem original, e colocando no matrix para podermos diminuir
                    matrix.setScale(

                        400f / (decodedByte.width),  //400f dividido pela largura original da imagem
                        400f / (decodedByte.height) )  // mesma coisa de cima, mas com altura

                    //Desenhando nossa imagem
                    canvas.drawBitmap(decodedByte,matrix,Paint())

                    //Setar nossa imagem redimensionada como fundo do imageview
                    show.findViewById<ImageView>(R.id.ImagemDoc).background = BitmapDrawable(context.resources, bitmap)

                }
            }catch (e : Exception){

                //Uma mensagem será mostrada
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show()
            }
        }



        //Clique na linha não faz nada
        holder.itemView.setOnClickListener {

        }

        // The row's data, captured by the UI block below.
        var userDto = items[position]

        // Set straight away, before the thumbnail is decoded.
        holder.dataregdocumento.text = userDto.dataregistro


        //Tarefa assíncrona
        doAsync {

            // Everything in this block runs on the UI thread, so holder views are touched
            // directly.
            uiThread {
                //Pegando a imagem recebida em base64
                var imb64 = userDto.imagembase64

                //Apagando rastro da imagem
                holder.ImgDoc.setImageBitmap(null)

                //Verficando se o objeto que veio não está vazio
                if (!imb64.isNullOrEmpty()) {

                    // Base64.decode throws on malformed input. decodeByteArray returns null for
                    // bytes it can't read, so decodedByte.width then throws. Both are caught here.
                    try {
                        //Transformando o base64 em binário
                        val encodeBytes = Base64.decode(imb64, Base64.DEFAULT)

                        //Decodificando as bytes em codigo binario já convertendo em objeto de imagem
                        val decodedByte = BitmapFactory.decodeByteArray(encodeBytes, 0, encodeBytes.size)


                        //Referenciando uma variavel que guarda um bitmap, e definindo width e height
                        var bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)

                        //Criando um canvas (desenha a nossa foto em bitmap)
                        val canvas = Canvas( bitmap )

                        //Usaremos para definir as proporções da nossa imagem
                        val matrix = Matrix()

                        //Retirando as dimensões da imagem original, e colocando no matrix para podermos diminuir
                        matrix.setScale(

                            200f / (decodedByte.width),  //200f dividido pela largura original da imagem
                            200f / (decodedByte.height) )  // mesma coisa de cima, mas com altura

                        //Desenhando nossa imagem
                        canvas.drawBitmap(decodedByte,matrix,Paint())

                        //Setar nossa imagem no imageview
                        holder.ImgDoc.setImageBitmap(bitmap)

                    }catch (e : Exception){

                        // On failure the thumbnail stays empty, as cleared above, and nothing is
                        // shown to the user.
                        e.toString()

                    }

                }



            }

        }// Fim da tarefa assíncrona

    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself. parent is passed only so
     * layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vh = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_documentos,parent,false))
        return vh
    }

    /**
     * The count follows items, so it changes whenever the list does.
     */
    override fun getItemCount():Int {
        return items.size
    }

    /**
     * Looks up the row's views once, so bindings reuse them.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {


        //Instanciando meus elementos da linha
        lateinit var dataregdocumento : TextView
        /**
         * The dialog's ImageView shares this id, but the dialog searches only its own view, so
         * this thumbnail is never touched.
         */
        lateinit var ImgDoc : ImageView

        //Colocar o findviewbyid (reconhecendo os elementos)
        init {

            //Minhas textview
            dataregdocumento = row.findViewById(R.id.txdataregdocumento)


            //Imagem
            ImgDoc = row.findViewById(R.id.ImagemDoc)



        }

    }


}
