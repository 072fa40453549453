/*
 * Covers client documents: listing them and enlarging a thumbnail, photographing and sending a new
 * one so the list grows by one, and the toasts shown when no server answers. The photo screen is
 * opened from the intent the list screen started, and a camera result is fed back to it by hand.
 */
package ralvovia.com.br.clientegigaflex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentosTest : TesteComServidor() {

    /**
     * Opens the list, refreshes it and waits until it has exactly total rows, returning the screen
     * and its first row.
     */
    private fun listarDocumentos(total: Int): Pair<DocumentosClientes, RecyclerView.ViewHolder> {
        val tela = abrir(DocumentosClientes::class.java)
        clicar(tela, R.id.BtnAtualizar)
        return tela to linha(tela.findViewById(R.id.RecicleDocumentos), 0, total)
    }

    @Test
    fun listaDocumentosEAmpliaAImagem() {
        val (_, primeira) = listarDocumentos(1)
        assertEquals("02-03-2021", primeira.itemView.findViewById<TextView>(R.id.txdataregdocumento).text)
        val miniatura = primeira.itemView.findViewById<ImageView>(R.id.ImagemDoc)
        // The thumbnail is set after the row appears, so the test waits for its drawable.
        esperar("miniatura") { miniatura.drawable != null }
        miniatura.performClick()
        // The enlarged image is set as the dialog's background, not as its image drawable.
        assertNotNull(ultimoDialogo()!!.findViewById<ImageView>(R.id.ImagemDoc).background)
    }

    @Test
    fun fotografaEnviaEODocumentoApareceNaLista() {
        val (documentos, _) = listarDocumentos(1)
        clicar(documentos, R.id.btnEnviarDocumento)
        // Built from the intent the list screen started, so it carries the same extras.
        val tela = abrir(DocumentoFotografar::class.java, shadowOf(documentos).nextStartedActivity)
        clicar(tela, R.id.BtnEnviarFoto)
        // Sending with no photo is refused locally with a toast.
        assertEquals("Sem Toto a Enviar", ShadowToast.getTextOfLatestToast())

        // Camera and storage access are granted only now, after the check without a photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        clicar(tela, R.id.BtnFotografar)
        val camera = shadowOf(tela).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The camera reply carries its bitmap in the "data" extra, as an image capture with no
        // output file does.
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", foto))
        assertNotNull(tela.findViewById<ImageView>(R.id.ImgFotografia).background)

        clicar(tela, R.id.BtnEnviarFoto)
        esperar("documento recebido") { ShadowToast.getTextOfLatestToast() == "Documento recebido" }
        // After the server confirms, the preview is cleared so the same photo is not sent twice.
        assertNull(tela.findViewById<ImageView>(R.id.ImgFotografia).background)
        // Listing again now expects two rows, the old document and the one just sent.
        listarDocumentos(2)
    }

    @Test
    fun semServidorAvisaAoListarEAoEnviar() {
        enderecoservidorseguro = SEM_SERVIDOR
        clicar(abrir(DocumentosClientes::class.java), R.id.BtnAtualizar)
        esperar("falha ao listar") { ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException") }
        // Clears the first toast so the next wait cannot match it.
        ShadowToast.reset()
        val tela = abrir(DocumentoFotografar::class.java)
        // Setting the preview directly skips the camera, since only a background is needed to
        // send.
        tela.findViewById<ImageView>(R.id.ImgFotografia).background = BitmapDrawable(tela.resources, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        clicar(tela, R.id.BtnEnviarFoto)
        esperar("falha ao enviar") { ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException") }
        // When sending fails the photo stays, so it can be sent again.
        assertNotNull(tela.findViewById<ImageView>(R.id.ImgFotografia).background)
    }
}
