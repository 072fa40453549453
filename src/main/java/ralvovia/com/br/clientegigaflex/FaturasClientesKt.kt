@file:JvmName("FaturasClientesKt")

package ralvovia.com.br.clientegigaflex

import android.content.Context
import android.widget.RadioButton

lateinit var contexto: Context
lateinit var ckbaixarpdf: RadioButton
lateinit var ckenviaremail: RadioButton
