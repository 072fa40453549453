@file:JvmName("DocumentoFotografarKt")

package ralvovia.com.br.clientegigaflex

 val PERMISSION_REQUEST_CODE = 101
 val REQUEST_IMAGE_CAPTURE = 1
 var mCurrentPhotoPath: String?=null

 var username : String=""
 var password : String=""
 var nomecliente : String ="AAAA"
