/*
 * Checks that each menu option starts the screen mapped to it, and that every screen comes up
 * without throwing, whether it is opened with that intent or on its own.
 */
package ralvovia.com.br.clientegigaflex

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelasTest : TesteComServidor() {

    @Test
    fun cadaOpcaoDoMenuAbreSuaTela() {
        val menu = abrir(ClienteRalvoviaMenu::class.java)
        val opcoes = mapOf(R.id.consultarfaturas to FaturasClientes::class.java, R.id.documentoscliente to DocumentosClientes::class.java,
            R.id.abrirchamado to AbrirChamado::class.java, R.id.gestaocontratos to GestaoContratos::class.java,
            R.id.gestaotermoaditivo to GestaoTermoAditivo::class.java, R.id.gigaflexnomapa to comoacharnossaempresa::class.java)
        // nextStartedActivity takes the intent off the queue, so each option's check sees only the
        // intent that its own click started.
        for ((opcao, classe) in opcoes) {
            shadowOf(menu).clickMenuItem(opcao)
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(classe.name, intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            abrir(classe as Class<Activity>, intent)
        }
        // These screens are not among the menu options above, so they are opened directly, without
        // an intent.
        for (classe in listOf(DocumentoFotografar::class.java, ContratoRelatorioBandaLarga::class.java, ContratoFidelidadeRelatorio::class.java,
                TermoAditivoRelatorio::class.java, AssinaturaColher::class.java)) {
            abrir(classe)
        }
    }
}
