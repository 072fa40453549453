/*
 * Shows a list of classecontratoequipamentoscomodato records in a RecyclerView, one
 * user_list_row_equipamentosemcomodato row per record. Each row displays the equipment type
 * description, its serial and its value. onCreateViewHolder inflates the row, and the ViewHolder
 * caches its three TextViews. onBindViewHolder fills those views from the record at the given
 * position. getItemCount returns the list size, so rows appear only for records already in the
 * list.
 */
package oblator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R

class Adapter_EquipamentosEmComodato  (
        private var items : ArrayList<classecontratoequipamentoscomodato>
        ) : RecyclerView.Adapter<Adapter_EquipamentosEmComodato.ViewHolder>() {

    /**
     * Caches the three TextViews found in the row, so binding a recycled row skips the lookups.
     */
    class ViewHolder (row : View) : RecyclerView.ViewHolder(row)  {
        lateinit var txtdescricaotipoequipamento: TextView
        lateinit var txtserialequipamento: TextView
        lateinit var txtvalorequipamento: TextView


        init {
            txtdescricaotipoequipamento = row.findViewById(R.id.txtdescricaotipoequipamento)
            txtserialequipamento = row.findViewById(R.id.txtserialequipamento)
            txtvalorequipamento = row.findViewById(R.id.txtvalorequipamento)
        }


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itensEqipamentosComodato     = items[position]
        holder.txtdescricaotipoequipamento.setText(itensEqipamentosComodato.descricaotipoequipamento)
        holder.txtserialequipamento.setText(itensEqipamentosComodato.serialequipamento)
        // The value is set as stored; no currency formatting happens here.
        holder.txtvalorequipamento.setText(itensEqipamentosComodato.valorequipamento)
    }
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val layoutInflater              = LayoutInflater.from(parent.context)
        // The row is not attached here; RecyclerView attaches it when the row is laid out.
        val cellForRow                  = layoutInflater.inflate(R.layout.user_list_row_equipamentosemcomodato, parent, false)
        return ViewHolder(cellForRow)

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
