/*
 * Shows a SignatureView as the whole screen and hands the drawing back to the activity that
 * started it. The title comes from intent extras. The toolbar menu offers save, clear and a view
 * item whose handler is empty. Saving returns the drawing as a Base64 string under the
 * "assinatura" extra with RESULT_OK, then finishes.
 */
package ralvovia.com.br.clientegigaflex

import VeldeTia.veldetia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import pacoterotinas.SignatureView

class AssinaturaColher : AppCompatActivity() {

    /**
     * Created in onCreate before setContentView; every menu handler uses it, so none may run
     * earlier.
     */
    lateinit var meudesenho : SignatureView
    var documentonumero: String? = ""
    var assinaturacliente: String? = ""
    var nomedocumento: String? = ""
    lateinit var contexto: Context

    fun zerarassinatura(c: Context){
        //no nosso caso já está no atributo signature view
        meudesenho.clear()
    }

    fun ZerarBitmap(){
    }

    fun verassinaturasalvabd(contexto: Context)
    {
        //o nosso já tem no este atributo signatureview
    }

    /**
     * The caller gets the string in its result intent under "assinatura", and finish() returns
     * control to it right after setResult.
     */
    fun salvarassinatura(c: Context){
        val base64 = meudesenho.gerabase64()
        try {
            val devolve = Intent()
            devolve.putExtra("assinatura", base64)
            setResult(Activity.RESULT_OK, devolve)
            finish()
        } catch (ex:Exception) {
            veldetia.meualert(c,"Erro Salvando Assinatura","Assine antes de Salvar (" + ex + ")","OK")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.toolbar_menu_assinatura, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handled items return true to consume the click, and any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.salvarassinatura ->  {
                salvarassinatura(contexto)
                return true
            }

            R.id.verassinaturasalva ->  {
                verassinaturasalvabd(contexto)
                return true
            }

            R.id.zerarassinatura ->  {
                zerarassinatura(contexto)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }    //onOptionsItemSelected


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in code with no attribute set and used as the entire content view, so there is no
        // layout file for this screen.
        meudesenho = SignatureView(this, null)
        setContentView(meudesenho)
        contexto = this

        assinaturacliente = intent.getStringExtra("assinaturacliente")
        documentonumero = intent.getStringExtra("documentonumero")
        nomedocumento =intent.getStringExtra("nomedocumento")
        val minhaactionBar = supportActionBar
        // The !! throws if the theme provides no action bar.
        minhaactionBar!!.setTitle(nomedocumento + " "+  documentonumero)
        minhaactionBar.setSubtitle("Assinatura do Cliente")
    }
}
