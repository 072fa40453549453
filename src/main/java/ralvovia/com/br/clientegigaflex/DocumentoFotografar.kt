/*
 * Lets the client photograph a document with the camera app and upload it. The thumbnail returned
 * to onActivityResult is stored as the background of ImgFotografia. A null background means
 * nothing is waiting to be sent. The send button turns that background into a JPEG, encodes it as
 * Base64 and hands it to EnviarHttpFotos. That method posts it as JSON with the credentials on a
 * background thread and clears the background when the server answers ok. The credentials are
 * top-level variables that onCreate fills from the intent.
 */
package ralvovia.com.br.clientegigaflex

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Used for the permission request. The camera request also uses the literal 101, which
 * onActivityResult checks for.
 */
val PERMISSION_REQUEST_CODE = 101
val REQUEST_IMAGE_CAPTURE = 1
var mCurrentPhotoPath: String?=null

/**
 * Top-level, so they are shared across the package; inside classes that declare members with the
 * same names, those members shadow these.
 */
var username : String=""
var password : String=""
var nomecliente : String ="AAAA"

class DocumentoFotografar : AppCompatActivity() {
    /**
     * URL, connection and JSON body are built on the calling thread. Opening the connection object
     * does no network I/O, so writing the body and reading the reply happen inside doAsync. The
     * outer catch only covers the setup steps.
     */
    fun  EnviarHttpFotos(StringBase64:String){
        try {
        val url = URL(enderecoservidorseguro + "/redeflux/android/androdenviardocumentocliente.php")
        val httpClient = url.openConnection() as HttpURLConnection

        httpClient.requestMethod = "POST"
        httpClient.setRequestProperty("Content-type","application/json")
        httpClient.doOutput=true
        val jsonParam = JSONObject()

        jsonParam.put("password", password)                       //SALVA USERNAME E PASSWARD
        jsonParam.put("username",username)
        jsonParam.put("StringBase64",StringBase64)


        doAsync {
          try {
            PrintStream(httpClient.outputStream).println(jsonParam.toString())
            httpClient.connect()
            val scanner = Scanner(httpClient.inputStream)

            // Only the first line of the response is read. It must be a JSON array whose element 0
            // has "sucesso" and "mensagemerro".
            val json_resposta = scanner.nextLine()
            scanner.close()
            val jsonArray = JSONArray(json_resposta)
            var sucesso=jsonArray.getJSONObject(0).getString("sucesso")
            var mensagemerro=jsonArray.getJSONObject(0).getString("mensagemerro")

            uiThread {
                 // mensagemerro is shown whatever the outcome. On "ok" the background is cleared,
                 // so a second tap on send reports that there is no photo instead of uploading
                 // again.
                 Toast.makeText(this@DocumentoFotografar,mensagemerro,Toast.LENGTH_LONG).show()
               if (sucesso=="ok"){
                   val img_background = findViewById<ImageView>(R.id.ImgFotografia)
                   img_background.background=null
               }
            }
          } catch (e: Exception) {
            uiThread { Toast.makeText(this@DocumentoFotografar,e.toString(),Toast.LENGTH_LONG).show() }
          }
        }

        }catch (e:Exception){
            Toast.makeText(this@DocumentoFotografar,e.toString(),Toast.LENGTH_LONG).show()

        }

    }
    fun checkPersmission():Boolean{
        // Returns true only when both CAMERA and READ_EXTERNAL_STORAGE are granted; either missing
        // gives false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            return    false
        }
        return  true

    }

 fun requestPermission(){
     ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documento_fotografar)

        // toString() on a missing extra yields the text "null", so these variables are never
        // Kotlin null.
        username=intent.getStringExtra("username").toString()
        password=intent.getStringExtra("password").toString()
        nomecliente = intent.getStringExtra("nomecliente").toString()
        var textnomecliente=findViewById<TextView>(R.id.textnomecliente )
        textnomecliente.text="Cliente: "+nomecliente


       val btn_enviar_fotografar=findViewById<ImageView>(R.id.BtnEnviarFoto )
       btn_enviar_fotografar.setOnClickListener{
           val img_background = findViewById<ImageView>(R.id.ImgFotografia)
          // A null background means no photo was captured, or the last one was already sent.
          if (img_background.background==null) {
              Toast.makeText(this, "Sem Toto a Enviar", Toast.LENGTH_SHORT).show()
          }
          else {
              val bitmap: Bitmap = findViewById<ImageView>(R.id.ImgFotografia).background.toBitmap()
              try {
                  val baos = ByteArrayOutputStream()
                  // Quality 100 keeps the most detail at the largest size. Base64 then grows the
                  // data by four thirds: a 30000-byte JPEG becomes a 40000-character string.
                  // NO_WRAP keeps that string free of line breaks.
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                  var byteArray = baos.toByteArray()
                  val base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP)
                  EnviarHttpFotos(base64)
              } catch (e: Exception) {
                  Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()

              }

          }


       }//fim aciona botao enviar foto



        val btn_fotografar=findViewById<ImageView>(R.id.BtnFotografar )
        btn_fotografar.setOnClickListener{
            // The request is not awaited, so on the first tap the check below usually fails and
            // the camera does not open. A later tap, made after both permissions are granted,
            // launches it.
            requestPermission()
            if (checkPersmission()){
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
               try {
                  startActivityForResult(intent,101)
               } catch (e: ActivityNotFoundException) {
                   Toast.makeText(this, "Could not create file!", Toast.LENGTH_SHORT).show()
               }
           }


}

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        Toast.makeText(this, "EMTREI NA FUNCAO CAPTURADA", Toast.LENGTH_SHORT).show()

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output file returns a small thumbnail under the
            // "data" extra. The !! operators throw if the camera app returns no intent or extras.
            val extras =data!!.extras!!
            val imageBitmap = extras.get("data") as Bitmap
            val img_background = findViewById<ImageView>(R.id.ImgFotografia)

            // Storing the bitmap as the background is what the send button later checks and reads.
            img_background.background= BitmapDrawable(resources, imageBitmap)

            Toast.makeText(this, "IMAGEM CAPTURADA", Toast.LENGTH_SHORT).show()

        } else {
            Toast.makeText(this, "NAO NAO CAPTURADA", Toast.LENGTH_SHORT).show()

        }



    }

}
