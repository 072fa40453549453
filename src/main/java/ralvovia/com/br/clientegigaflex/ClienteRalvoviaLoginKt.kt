@file:JvmName("ClienteRalvoviaLoginKt")

package ralvovia.com.br.clientegigaflex

var appVersaao : String = "Versão: "

var nomeusuariologado: String =""
var senhausuariologado: String =""

// Endereço (esquema e host) de cada servidor; os caminhos ficam em cada chamada.
// Pedidos com usuário e senha vão só ao endereço seguro (https)
var enderecoservidor: String = "http://203.0.113.10"
var enderecoservidorseguro: String = "https://203.0.113.10"
var enderecogoogle: String = "https://maps.googleapis.com"
