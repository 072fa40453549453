/*
 * Holds one service request's text fields, each a mutable String that defaults to empty.
 */
package ralvovia.com.br.clientegigaflex.dtos_abrirchamado

class UserDto_abrirchamado (var tiposervico:String="",var  periodoatendimento:String="",var observacao:String="",
                            var dataregistro:String="",var resposta:String="", var dataresposta:String="")
