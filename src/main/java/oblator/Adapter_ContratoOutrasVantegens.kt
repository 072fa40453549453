/*
 * Shows a list of classecontratooutrasvantagens records in a RecyclerView, one
 * user_list_row_contratooutrasvantagens row per record. onCreateViewHolder inflates a row, and its
 * ViewHolder looks up the four TextViews once. onBindViewHolder then copies the description and
 * the original, benefit and final values of the record at the given position into those views. The
 * row count comes straight from the list passed to the constructor, and the adapter never calls a
 * notify method itself.
 */
package oblator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvovia.com.br.clientegigaflex.R

class Adapter_ContratoOutrasVantegens  (
        private var items : ArrayList<classecontratooutrasvantagens>
        ) : RecyclerView.Adapter<Adapter_ContratoOutrasVantegens.ViewHolder>() {

    /**
     * Holds the looked-up views so a recycled row is rebound without repeating findViewById.
     */
    class ViewHolder (row : View) : RecyclerView.ViewHolder(row)  {
        lateinit var txtdescricaobeneficio: TextView
        lateinit var txtvalororiginal: TextView
        lateinit var txtvalorbeneficio: TextView
        lateinit var txtvalorfinal: TextView

        init {
            txtdescricaobeneficio = row.findViewById(R.id.txtdescricaobeneficio)
            txtvalororiginal = row.findViewById(R.id.txtvalororiginal)
            txtvalorbeneficio = row.findViewById(R.id.txtvalorbeneficio)
            txtvalorfinal = row.findViewById(R.id.txtvalorfinal)
        }


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itensoutrasvantagens     = items[position]
        holder.txtdescricaobeneficio.setText(itensoutrasvantagens.descricaobeneficio)
        // The three values are shown exactly as stored in the record; the final value is not
        // worked out from the other two here.
        holder.txtvalororiginal.setText(itensoutrasvantagens.valororiginal)
        holder.txtvalorbeneficio.setText(itensoutrasvantagens.valorbeneficio)
        holder.txtvalorfinal.setText(itensoutrasvantagens.valorfinal)

    }
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val layoutInflater              = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved against it.
        val cellForRow                  = layoutInflater.inflate(R.layout.user_list_row_contratooutrasvantagens, parent, false)
        return ViewHolder(cellForRow)

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
