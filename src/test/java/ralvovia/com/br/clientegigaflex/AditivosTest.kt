package ralvovia.com.br.clientegigaflex

import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AditivosTest : TesteComServidor() {

    @Test
    fun termoAditivoListadoAssinadoEnviadoEMostradoSalvo() {
        val lista = abrir(GestaoTermoAditivo::class.java)
        clicar(lista, R.id.BtnAtualizar)
        val relatorio = abrir(TermoAditivoRelatorio::class.java, intentDoBotao(lista, R.id.RecicleViewTermoAditivo, R.id.BtnRelatorioTermoAditivo, 2))
        val linha = relatorioAssinadoEEnviado(relatorio, R.id.RecicleviewTermoAditivo, R.id.BtnEnviarTermoAditivoEmpresa,
            "Termo de Aditivo Ainda Não Assinado Pelo Cliente.", "Termo Aditivo Base64 Salvo")
        assertEquals("ADT-0001", linha.findViewById<TextView>(R.id.txttermoaditivonumero).text)
        assertEquals("111.222.333-96", linha.findViewById<TextView>(R.id.txtcpftestemunha1).text)
        assertEquals("444.555.666-19", linha.findViewById<TextView>(R.id.txtcpftestemunha2).text)

        val salva = abrir(ImagemBase64BuscarEmpresa::class.java, intentDoBotao(lista, R.id.RecicleViewTermoAditivo, R.id.BtnVerTermoAditivoSalvoEmpresa, 2))
        esperar("imagem salva") { textoDoDialogo(ultimoDialogo()) == "Imagem Base64 Recebida com Sucesso" }
        assertNotNull(salva.findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).background)
    }
}
