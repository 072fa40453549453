/*
 * Holds six mutable string properties that start as empty strings; the no-argument constructor
 * leaves them empty for later assignment, and the second constructor sets all six in one call.
 */
package dradevio.gigaflexinternet.dtos

class UserDto {

    var boleto = ""
    var valor = ""
    var vencimento = ""
    var tiporecebimento = ""
    var pagavelonde = ""
    var linhadigitavel = ""


    /**
     * Lets callers create an instance with every property empty and assign the properties
     * individually afterwards.
     */
    constructor()

    //Construtora
    constructor(
        boleto : String ,
        valor : String,
        vencimento : String,
        tiporecebimento : String,
        pagavelonde : String,
        linhadigitavel : String
    ){
        this.boleto = boleto
        this.valor = valor
        this.vencimento = vencimento
        this.tiporecebimento = tiporecebimento
        this.pagavelonde = pagavelonde
        this.linhadigitavel = linhadigitavel
    }

}
