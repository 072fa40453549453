@file:JvmName("ContratoRelatorioBandaLargaKt")

package ralvovia.com.br.clientegigaflex

import android.content.Context

 lateinit var contexoContratoRelatorioBandaLarga :Context
