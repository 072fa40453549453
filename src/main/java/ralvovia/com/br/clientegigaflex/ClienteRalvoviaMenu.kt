/*
 * Client menu screen. onCreate reads username, password and nomecliente from the launching intent,
 * shows nomecliente as the action bar subtitle, and posts the credentials from
 * veldetia.Credenciais to BuscaMensagemImportante.php, with exibemensagemimportante passed in to
 * handle the reply. Each toolbar item starts another activity and forwards the stored credentials
 * to it; the invoice, document and ticket screens also get the client name. The handlers read
 * fields and contexto that onCreate sets, so they only work after onCreate has run.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONException

class ClienteRalvoviaMenu : AppCompatActivity() {

    /**
     * Set to this activity in onCreate; exibemensagemimportante and the map handler use it for
     * their dialog or Toast.
     */
    lateinit var contexto : Context
    var username: String? = ""
    var password: String? = ""
    /**
     * "AAAA" is replaced in onCreate by the intent extra, which is null when the caller did not
     * send nomecliente.
     */
    var nomecliente: String? = "AAAA"

    fun chamagestaocontratos(){
        var menu_facturas=Intent(this,GestaoContratos::class.java)
        menu_facturas.putExtra("username",username)
        menu_facturas.putExtra("password",password)
        startActivity(menu_facturas)
    }
    fun gestaotermoaditivo(){
        var menu_facturas=Intent(this,GestaoTermoAditivo::class.java)
        menu_facturas.putExtra("username",username)
        menu_facturas.putExtra("password",password)
        startActivity(menu_facturas)
    }

    fun chamaconsultarfaturas() {
        var menu_facturas = Intent(this, FaturasClientes::class.java)
        menu_facturas.putExtra("username", username)
        menu_facturas.putExtra("password", password)
        menu_facturas.putExtra("nomecliente", nomecliente)

        startActivity(menu_facturas)
    }

    fun chamardocumentoscliente() {
        try {
            var menu_documentos_cliente=Intent(this,DocumentosClientes::class.java)
            menu_documentos_cliente.putExtra("username", username)
            menu_documentos_cliente.putExtra("password", password)
            menu_documentos_cliente.putExtra("nomecliente", nomecliente)

            startActivity(menu_documentos_cliente)
        }catch (e:Exception){
            // If the document screen cannot be started, the exception text is shown in a dialog
            // instead of escaping the menu click.
            veldetia.meudialogfragment(this,"erro doc",e.toString())

        }
    }
    fun chamarabrirchamado(){
        var menu_abrirchamado=Intent(this,AbrirChamado::class.java)
        menu_abrirchamado.putExtra("username", username)
        menu_abrirchamado.putExtra("password", password)
        menu_abrirchamado.putExtra("nomecliente", nomecliente)

        startActivity(menu_abrirchamado)
    }

    fun chamargigalexnomapa(){
        try {

            var gigaflexnoamapa=Intent(this,comoacharnossaempresa::class.java)
            startActivity(gigaflexnoamapa)

        }catch (e:Exception){
            Toast.makeText(contexto,"ERRO  "+e,Toast.LENGTH_LONG).show()
        }

    }

   /**
    * Expects a JSON array whose element 0 holds "sucesso" and "mensagemerro" and whose element 1
    * holds "mensagem". For [{"sucesso":"ok","mensagemerro":""},{"mensagem":"X"}] a dialog titled
    * "Mensagem  Importante" shows X. Any other sucesso value returns with nothing shown.
    */
   fun exibemensagemimportante(m:String){
       if (m.startsWith("ERRO")){            //VERIFICA SE TEM A STRING ERRO
           return

       }

       try {
           val jsonArray = JSONArray(m)
           var sucesso=jsonArray.getJSONObject(0).getString("sucesso")
           var mensagemerro=jsonArray.getJSONObject(0).getString("mensagemerro")
           // The check comes before index 1 is read, so a non-ok reply with only one element never
           // reaches getJSONObject(1). An ok reply without element 1 throws JSONException, which
           // the catch below absorbs.
           if (sucesso!="ok") return
           var mensagemimportante=jsonArray.getJSONObject(1).getString("mensagem")
           veldetia.meudialogfragment(contexto,"Mensagem  Importante",mensagemimportante)
       } catch (e: JSONException) {
           // a reply that is not the expected JSON array is skipped, as an error is
       }




   }

        override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A branch that returns true marks the item as handled here; the gestaocontratos branch
     * instead returns whatever the base class gives after starting its screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        return when (id) {

            R.id.consultarfaturas -> {
                chamaconsultarfaturas()
                true
            }
            R.id.documentoscliente->{
                chamardocumentoscliente()
                true
            }

            R.id.abrirchamado->{
                chamarabrirchamado()
                true
            }

            R.id.gestaotermoaditivo -> {
                gestaotermoaditivo()
                true
            }

            R.id.gestaocontratos -> {
                chamagestaocontratos()
                super.onOptionsItemSelected(item)
            }

            R.id.gigaflexnomapa->{
                chamargigalexnomapa()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cliente_ralvovia_menu)
        contexto=this
        username= intent.getStringExtra("username")
        password= intent.getStringExtra("password")
        nomecliente= intent.getStringExtra("nomecliente")

        // The !! makes onCreate throw if the activity theme provides no support action bar.
        getSupportActionBar()!!.setTitle("Cliente Redeflux")
        getSupportActionBar()!!.setSubtitle(nomecliente)
        getSupportActionBar()!!.setElevation(4f)
        veldetia.executePost(enderecoservidorseguro + "/redeflux/android/BuscaMensagemImportante.php",
                veldetia.Credenciais(contexto), ::exibemensagemimportante)

    }

}
