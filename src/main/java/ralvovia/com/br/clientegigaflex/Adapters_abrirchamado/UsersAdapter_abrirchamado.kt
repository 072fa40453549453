/*
 * Shows a list of UserDto_abrirchamado records in a RecyclerView, one row per record, and opens a
 * dialog with one record's details when its row is tapped. onCreateViewHolder inflates a row and
 * ViewHolder looks up its six TextViews once, so onBindViewHolder only copies the record's fields
 * into them. Binding also installs the click listener that builds the dialog from the same record.
 * The item count follows the size of the list passed to the constructor.
 */
package ralvovia.com.br.clientegigaflex.Adapters_abrirchamado

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.dtos_abrirchamado.UserDto_abrirchamado


/**
 * items is indexed by adapter position, and getItemCount returns its size, so every position given
 * to onBindViewHolder is a valid index.
 */
class UsersAdapter_abrirchamado(private var items: ArrayList<UserDto_abrirchamado>) : RecyclerView.Adapter<UsersAdapter_abrirchamado.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each bind sets a new listener on the row, which replaces the one a recycled holder had
        // for its earlier position.
        holder.itemView.setOnClickListener { view ->
            val context :Context = view.context;
            // Inflated without a parent because the dialog builder attaches it through setView.
            val alertlayout: View = LayoutInflater.from(context).inflate(R.layout.abrir_chamado_consulta, null)


            var builder: AlertDialog.Builder = AlertDialog.Builder(context, )
            builder.setView(alertlayout)
            builder.setTitle("Consultar Chamado")

            // show() creates the dialog and installs the layout in its window, so the findViewById
            // calls on alertDialog below only find views after this line.
            var alertDialog: AlertDialog = builder.show();

            val txtconsultatiposervico: TextView = alertDialog.findViewById(R.id.txtconsultatiposervico)
            txtconsultatiposervico.text = items[position].tiposervico

            val textconsultaperiodoatendimento: TextView = alertDialog.findViewById(R.id.textconsultaperiodoatendimento)
            textconsultaperiodoatendimento.text = items[position].periodoatendimento

            val txtconsultadatregistro: TextView = alertDialog.findViewById(R.id.txtconsultadatregistro)
            txtconsultadatregistro.text = items[position].dataregistro

            val editconsultadescricao: EditText = alertDialog.findViewById(R.id.txtconsultaobservacao)
            editconsultadescricao.setText(items[position].observacao)


            // Looked up on alertlayout rather than on the dialog; both reach the same inflated
            // views, so dismiss closes this dialog.
            val botaosair: ImageView = alertlayout.findViewById(R.id.BtnSairConsulta)
            botaosair.setOnClickListener {
                alertDialog.dismiss()
            }
        }
        // Row binding uses all six fields, including the response fields that the dialog leaves
        // out.
        val dto: UserDto_abrirchamado = items[position]

        holder.txttiposervico.text = dto.tiposervico
        holder.txtperiodoatendimento.text = dto.periodoatendimento
        holder.txtdataregistro.text = dto.dataregistro
        holder.txtobservacao.text = dto.observacao
        holder.txtresposta.text = dto.resposta
        holder.txtdataresposta.text = dto.dataresposta
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to itself.
        val rowItem = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_abrirchamado, parent,false)
        return ViewHolder(rowItem)
    }

    /**
     * Holds the row's view lookups so that rebinding a recycled row does not search the view tree
     * again.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        var txttiposervico : TextView = row.findViewById(R.id.txttiposervico)
        var txtperiodoatendimento : TextView = row.findViewById(R.id.txtperiodoatendimento)
        var txtdataregistro : TextView = row.findViewById(R.id.txtdataregistro)
        var txtobservacao : TextView = row.findViewById(R.id.txtobservacao)
        var txtdataresposta : TextView = row.findViewById(R.id.txtdataresposta)
        var txtresposta : TextView = row.findViewById(R.id.txtresposta)
    }

    override fun getItemCount(): Int {
        return  items.size
    }


}
