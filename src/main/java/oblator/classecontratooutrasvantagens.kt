/*
 * Holds six read-only strings; the three value fields are stored as given and never computed from
 * each other.
 */
package oblator

class classecontratooutrasvantagens(val idcliente: String,
                                    val termoadesaonumero: String,
                                    val descricaobeneficio: String,
                                    val valororiginal: String,
                                    val valorbeneficio: String,
                                    val valorfinal: String)
{}
