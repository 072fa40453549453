package ralvovia.com.br.clientegigaflex

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Draws a stroke on the signature screen that a report opens, saves it and hands the result back. */
fun assinar(relatorio: Activity) {
    clicar(relatorio, R.id.BtnAssinarCliente)
    val pedido = shadowOf(relatorio).nextStartedActivityForResult
    val assinatura = Robolectric.buildActivity(AssinaturaColher::class.java, pedido.intent).setup().get()
    desenhar(assinatura.meudesenho)
    shadowOf(assinatura).clickMenuItem(R.id.salvarassinatura)
    shadowOf(relatorio).receiveResult(pedido.intent, shadowOf(assinatura).resultCode, shadowOf(assinatura).resultIntent)
}

fun desenhar(area: View) {
    for ((acao, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 20f, 20f), Triple(MotionEvent.ACTION_MOVE, 120f, 90f), Triple(MotionEvent.ACTION_UP, 200f, 30f))) {
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, x, y, 0))
    }
}

/**
 * A report screen's whole job: fetch, refuse to save unsigned, refuse to send unsaved, sign, save as
 * an image and send it to the server. Returns the signed row.
 */
fun relatorioAssinadoEEnviado(tela: Activity, lista: Int, enviar: Int, naoAssinado: String, salvo: String): View {
    val rv = tela.findViewById<RecyclerView>(lista)
    clicar(tela, R.id.BtnAtualizar)
    val antes = linha(rv, 0, 1).itemView
    antes.performClick()
    assertEquals(naoAssinado, textoDoDialogo(ultimoDialogo()))
    antes.findViewById<View>(enviar).performClick()
    assertEquals("Clique na Tela e Salve antes de Enviaar", textoDoDialogo(ultimoDialogo()))

    assinar(tela)
    esperar("assinatura do cliente no relatório") {
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ImgAssinaturaCliente).background != null
    }
    val assinado = rv.findViewHolderForAdapterPosition(0)!!.itemView
    assinado.performClick()
    assertEquals(salvo, textoDoDialogo(ultimoDialogo()))
    assinado.findViewById<View>(enviar).performClick()
    esperar("relatório enviado") { textoDoDialogo(ultimoDialogo()) == "Enviado com Sucesso" }
    assertNull(reaproveitadaSemAssinatura(rv).findViewById<ImageView>(R.id.ImgAssinaturaCliente).background)
    return assinado
}

/** Binds the first row's holder again, as a recycled one, to its item with the client's signature gone. */
@Suppress("UNCHECKED_CAST")
fun reaproveitadaSemAssinatura(lista: RecyclerView): View {
    val adaptador = lista.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val item = (adaptador.javaClass.getDeclaredField("items").apply { isAccessible = true }.get(adaptador) as List<*>)[0]!!
    item.javaClass.getMethod("setAssinaturacliente", String::class.java).invoke(item, "")
    val linha = lista.findViewHolderForAdapterPosition(0)!!
    adaptador.bindViewHolder(linha, 0)
    return linha.itemView
}

/** The intent a button of a list's first row starts. */
fun intentDoBotao(tela: Activity, lista: Int, botao: Int, total: Int): Intent {
    linha(tela.findViewById(lista), 0, total).itemView.findViewById<View>(botao).performClick()
    return shadowOf(tela).nextStartedActivity
}
