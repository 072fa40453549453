/*
 * Drives the signature screen directly, with no server: the title comes from the two extras, a
 * stroke is drawn, cleared through the menu and drawn again, and saving returns it. Every check
 * decodes gerabase64() or the returned Base64 and reads the pixel that noTraco samples.
 */
package ralvovia.com.br.clientegigaflex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssinaturaTest {

    /** Colour at a point of the stroke that desenhar() draws. */
    private fun noTraco(imagem: Bitmap) = imagem.getPixel(70, 55)

    @Test
    fun desenhaLimpaESalvaAssinatura() {
        val pedido = Intent().putExtra("nomedocumento", "Termo de Adesão").putExtra("documentonumero", "2021-0001")
        val tela = Robolectric.buildActivity(AssinaturaColher::class.java, pedido).setup().get()
        // The title is nomedocumento and documentonumero joined by one space.
        assertEquals("Termo de Adesão 2021-0001", tela.supportActionBar!!.title)
        desenhar(tela.meudesenho)
        assertEquals(Color.BLACK, noTraco(decodificar(tela.meudesenho.gerabase64())))
        // After clearing, the sampled pixel is back to the white background that onDraw paints.
        shadowOf(tela).clickMenuItem(R.id.zerarassinatura)
        assertEquals(Color.WHITE, noTraco(decodificar(tela.meudesenho.gerabase64())))

        desenhar(tela.meudesenho)
        // Saving sets RESULT_OK with the Base64 PNG in the "assinatura" extra and finishes the
        // screen.
        shadowOf(tela).clickMenuItem(R.id.salvarassinatura)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(Color.BLACK, noTraco(decodificar(shadowOf(tela).resultIntent.getStringExtra("assinatura")!!)))
        assertTrue(tela.isFinishing)
    }
}
