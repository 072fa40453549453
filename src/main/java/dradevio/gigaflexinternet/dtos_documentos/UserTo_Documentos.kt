/*
 * Holds a registration date string and a base64 image string, both empty by default.
 */
package dradevio.gigaflexinternet.dtos_documentos

class UserTo_Documentos {
    var dataregistro: String = ""
    var imagembase64: String  = ""

    constructor() {}

    constructor(dataregistro: String, imagembase64: String) {
        this.dataregistro = dataregistro
        this.imagembase64 = imagembase64
    }
}
