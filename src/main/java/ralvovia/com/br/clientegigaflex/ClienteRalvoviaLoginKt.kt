@file:JvmName("ClienteRalvoviaLoginKt")

package ralvovia.com.br.clientegigaflex

var appVersaao : String = "Versão: "

var nomeusuariologado: String =""
var senhausuariologado: String =""
