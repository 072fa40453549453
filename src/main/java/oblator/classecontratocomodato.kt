/*
 * Holds six read-only string values for one record and has no behavior of its own.
 */
package oblator

/**
 * Not a data class, so equality compares references.
 */
class classecontratocomodato(val idcliente: String,
                             val termoadesaonumero: String,
                             val assinaturacliente: String,
                             val reltoriobase64: String,
                             val dataenvioempresa: String,
                             val envioaocliente: String)
{}
