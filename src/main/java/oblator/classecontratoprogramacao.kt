/*
 * Holds four read-only strings and, unlike the other three classes, has no termoadesaonumero
 * field.
 */
package oblator

class classecontratoprogramacao(val idcliente: String,
                                val registrocontratocartorio: String,
                                val registrocomodatocartorio: String,
                                val assinaturaempresa: String)
{}
