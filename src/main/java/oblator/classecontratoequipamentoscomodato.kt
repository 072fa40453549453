/*
 * Holds five read-only string values and repeats idcliente and termoadesaonumero from
 * classecontratocomodato.
 */
package oblator

/**
 * valorequipamento is stored as a String, and nothing here parses it.
 */
class classecontratoequipamentoscomodato(val idcliente: String,
                                         val termoadesaonumero: String,
                                         val descricaotipoequipamento: String,
                                         val serialequipamento: String,
                                         val valorequipamento: String)
{}
