package VeldeTia

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toBitmap

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import ralvovia.com.br.clientegigaflex.R
import ralvovia.com.br.clientegigaflex.enderecogoogle
import ralvovia.com.br.clientegigaflex.nomeusuariologado
import ralvovia.com.br.clientegigaflex.senhausuariologado

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintStream
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Scanner

import javax.net.ssl.HttpsURLConnection

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Kotlin object, so every helper is reached as veldetia.X through one shared instance; no
 * method keeps state between calls beyond what it creates locally.
 */
object  veldetia {

    // ******************************* INFORMACOES DE DATAS **********************************

    // Validar Data 25-05-2018 Por exemplo
       fun ValidaData(Mascara:String,Data:String):Boolean{
           // Parses against the mask given, for example "25-05-2018" with "dd-MM-yyyy";
           // "2018-05-25" fails with that mask.
           val sdf = SimpleDateFormat(Mascara)
           // Non-lenient parsing makes impossible dates such as "31-02-2018" throw instead of
           // rolling over into March, so they yield false.
           sdf.setLenient(false)
           try {
               // SimpleDateFormat.parse(String) only throws when nothing can be parsed from the
               // start, so trailing text after a valid date, as in "25-05-2018abc", still counts
               // as valid.
               sdf.parse(Data)

           }catch(e:Exception){  return false }
           // Reached only when parse did not throw.
           return true
       }

    // Format Numero 0.00 duas casas decimais
       fun formatarnumero(contexto: Context,NumeroString_p: String, Mascara: String):String {
           // Starting value used when the input is a lone ".", which then formats as zero.
           var NumeroFloat = "0".toBigDecimal()

           // Accepts a comma as the decimal separator, so "3,5" becomes "3.5" before conversion.
           val NumeroString = NumeroString_p.replace(",",".")//  <- trocar por virgula se necessario

        try  {
            // Any other non-numeric text, including an empty string, throws NumberFormatException
            // and goes to the catch below. The decimal is kept exact, so 0.1 stays 0.10.
            if(NumeroString != ".")NumeroFloat =NumeroString.toBigDecimal()
            val formatar = DecimalFormat(Mascara)
            // CEILING rounds toward positive infinity: with mask "0.00", 2.341 gives "2.35" and
            // -2.349 gives "-2.34".
            formatar.roundingMode = RoundingMode.CEILING
            val resultado = formatar.format(NumeroFloat)
            // DecimalFormat uses the device locale's symbols, so on a comma locale "2,35" is
            // turned back into "2.35".
            return resultado.replace(",",".")//  <- trocar por virgula se necessario

        }catch (e:Exception){
            // On failure the error dialog is shown and "0.00" is returned whatever the mask is.
            veldetia.meudialogfragment(contexto,"   Erro ao Converter numero para duas casas decimais",e.toString())
        }
        return "0.00"

    }

    // Data sistema no Padro dd-mm-aaaa
    fun DataSistema():String {
        // Current device date in the default time zone, in the same pattern ValidaData accepts.
        val date =SimpleDateFormat("dd-MM-yyyy").format(Date())

        return date
    }

    // *************************** FUNCOES DE UTILIDADES ****************************************

    // ------------------------------ buscar endereco ---------------------------------------
    fun buscaendereco(contexto: Context,latlng: LatLng,NomeFucaoRetorno:(endereco:String?)->Unit) {
        var endereco:String
        var resposta:String = ""
        // Null tells the callback the lookup failed; the toast then shows the exception text.
        val falhou = { e: Exception ->
            NomeFucaoRetorno(null)
            Toast.makeText(contexto,"ERRO  "+e,Toast.LENGTH_LONG).show()
        }
        try {

            // Reverse-geocoding URL with latitude and longitude as Double.toString values, for
            // example latlng=-23.5,-46.6.
            val geocoderURL = enderecogoogle + "/maps/api/geocode/json?latlng=" +
                               latlng.latitude.toString() +","+
                               latlng.longitude.toString() +"&sensor=false"+
                               "&key=YOUR_GOOGLE_MAPS_API_KEY"

            // The request runs on a background thread and the method returns at once; the address
            // arrives only through the callback. A failure there reaches the callback as null too.
            doAsync{
                try {
                    // executa em segundo plano
                    val geocoderURI = URL(geocoderURL)
                    val leitor = geocoderURI.openConnection() as HttpsURLConnection
                    // Method is set before the stream is read, since reading the input stream is what
                    // sends the request.
                    leitor.setRequestMethod("POST")

                    val respostaBuilder = StringBuilder()
                    // Reading the input stream blocks the background thread until the response
                    // arrives.
                    val buffer = BufferedReader(InputStreamReader(leitor.inputStream))
                    var linha = buffer.readLine()
                    while (linha != null) {
                        // Lines are rejoined with a newline, which JSONObject treats as whitespace.
                        respostaBuilder.append(linha + "\n")
                        linha = buffer.readLine()
                    }

                    resposta =  respostaBuilder.toString()
                } catch (e: Exception) {
                    uiThread { falhou(e) }
                    return@doAsync
                }

                // Parsing and the callback run on the main thread, so the callback may touch views
                // directly.
                uiThread{
                    try {
                        val objetojson =  JSONObject(resposta)
                        val arrayresultados = objetojson.getJSONArray("results")
                        // Only the first element of results is used; getJSONObject(0) throws
                        // JSONException when the array is empty, which goes to the catch.
                        endereco =   arrayresultados.getJSONObject(0).getString("formatted_address")
                    } catch (e: Exception) {
                        falhou(e)
                        return@uiThread
                    }
                    NomeFucaoRetorno(endereco)
                }
            }
        }catch (e:Exception){
            falhou(e)
        }

    }
    // ------------------------------- buscarrota (Google Directions)  ----------------------------------------------------
        fun buscarrota(contexto: Context, Start: LatLng, Dest: LatLng, NomeFucaoRetorno:(jsondarota:String?)->Unit){

           // Receives the response text assigned inside the background block.
           var resultado = "erro ao buscar"
           // Null signals failure to the callback before the toast shows the error.
           val falhou = { e: Exception ->
               NomeFucaoRetorno(null)
               Toast.makeText(contexto,"BUSCA ROTA FALHOU "+e,Toast.LENGTH_LONG).show()
           }
           try{


               // gmaps  \/
           val direction = "origin="+Start.latitude.toString()+","+Start.longitude.toString()+
                           "&destination="+Dest.latitude.toString()+","+Dest.longitude.toString()

           // Directions request in driving mode with origin and destination written as "lat,lng".
           val gmapsURL  = enderecogoogle + "/maps/api/directions/json?"+
                           direction+"&sensor=true&mode=driving"+
                           "&key=YOUR_GOOGLE_MAPS_API_KEY"


                // Same background-then-main-thread pattern as buscaendereco; the method returns
                // before the route is known.
                doAsync{
                  try {
                    // executa em segundo plano
                    val geocoderURI = URL(gmapsURL)
                    // handle Google Maps API response
                    val leitor = geocoderURI.openConnection() as HttpsURLConnection

                    val respostaBuilder = StringBuilder()
                    val buffer = BufferedReader(InputStreamReader(leitor.inputStream))
                    var linha = buffer.readLine()
                    while (linha != null) {
                        // Lines are joined with no separator; JSON does not depend on line breaks, so
                        // the text stays valid.
                        respostaBuilder.append(linha)
                        linha = buffer.readLine()
                    }
                    // Closing the reader closes the connection's stream too.
                    buffer.close()
                    // retorna json
                    resultado =  respostaBuilder.toString()
                  } catch (e: Exception) {
                    uiThread { falhou(e) }
                    return@doAsync
                  }
                    // The callback receives the raw JSON text, which is the input
                    // buildJSONRouteToMap expects.
                    uiThread{
                        // update the UI
                        NomeFucaoRetorno(resultado)
                        Toast.makeText(contexto,"BUSCA COMPLETADA",Toast.LENGTH_LONG).show()
                    }
               }
                   }catch (e:Exception){
                       falhou(e)
               }

           }
    // achar local do usuario
    private fun isLocationEnabled(contexto: Context): Boolean{
        // Este método irá retornar um valor booleano se o GPS conseguir pegar o sinal de rede
        val locationManager = contexto.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // True when either the GPS or the network provider is switched on; this says nothing about
        // whether a position fix is already available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    // executar funcao com retorno de localizacao
    fun minhalocalizacao(contexto: Context,minhaactivity:AppCompatActivity,
                         NomeFucaoRetorno:(minhalocalizacao: LatLng?)->Unit){

        // Este método irá pegar o fusedLocationClient e pegar a localização atual do dispositivo
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(contexto.applicationContext)
        // When both providers are off, the else branch hands the callback null and shows a toast.
        if(isLocationEnabled(contexto)){
            // Verifica se o usuário deu as permissões necessárias para acessar a localização do usuário
            if (ActivityCompat.checkSelfPermission(contexto,android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&ActivityCompat.checkSelfPermission(contexto,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                // Se nao, chama o método requestPermissions() atráves do ActivityCompat
                ActivityCompat.requestPermissions(minhaactivity,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    42)
                // Reached only when neither fine nor coarse location is granted;
                // requestPermissions is asynchronous and its outcome goes to the activity's
                // onRequestPermissionsResult with request code 42.
                Toast.makeText(contexto,"Sem Peermissão para Realizar busca",Toast.LENGTH_LONG).show()
                // Returns without calling the callback, so the caller must call minhalocalizacao
                // again after the permission is granted.
                return
            }

            // Este método irá pegar a última localização do usuário usando o fusedLocationProviderClient
            fusedLocationProviderClient.lastLocation.addOnCompleteListener { task ->
                val location = task.getResult()
                // lastLocation yields null when the device has no cached position, for example
                // right after location was switched on.
                if (location == null) {
                    NomeFucaoRetorno(null)
                    Toast.makeText(contexto, "A Buca da Loclizacao Falhou", Toast.LENGTH_LONG).show()
                }else{
                    // Only latitude and longitude are kept; accuracy, altitude and time are
                    // dropped.
                    val localizacao_atual = LatLng(location.getLatitude(), location.getLongitude())
                    NomeFucaoRetorno(localizacao_atual)
                    Toast.makeText(contexto,"Localização: "+localizacao_atual,Toast.LENGTH_LONG).show()

                }

            }
        }else{
            // Shown when both location providers are disabled.
            NomeFucaoRetorno(null)
            Toast.makeText(contexto,"Retornando a location",Toast.LENGTH_LONG).show()
        }


    }

    // ----------------------------- converte texto do formato Json para rota na tela -------
    fun buildJSONRouteToMap(contexto: Context,json: String?,maps: GoogleMap) {

        // Parsing and drawing share one try, so a null or malformed json, a missing key, an empty
        // array or an empty point list all end in the error dialog below.
        try {
            val dadosobj = JSONObject(json)
            val routesArray = dadosobj.getJSONArray("routes")

            // Only the first route and its first leg are drawn; alternative routes and later legs
            // are ignored.
            val arraylegs  = routesArray.getJSONObject(0).getJSONArray("legs")
            val distobj = arraylegs.getJSONObject(0)
            val disValue = distobj.getJSONObject("distance").getInt("value")//. x.route[0].legs[0].distance.value;
            // Each step carries its own encoded polyline, and the loop below walks the steps in
            // order.
            val stepsArray = routesArray.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps")

            val listgeopoly1 = ArrayList<LatLng>()

            val total = stepsArray.length()
            val list =   ArrayList<LatLng>()

            // Decoded points of every step are appended in step order, so list ends up holding the
            // whole path from origin to destination.
            for (i in 0 until total) {

                val overviewPolylineObject = stepsArray.getJSONObject(i).getJSONObject("polyline")
                val encodedPoints = overviewPolylineObject.getString("points")
                val list1 =   ArrayList<LatLng>()
                // See decodePolyLine for how the encoded text becomes coordinates.
                val  Decodelist:List<LatLng> = decodePolyLine(encodedPoints)
                // adiciona os pontos decodificados na lista da rota
                var x = 0
                while (x < Decodelist.size) {
                    list.add(Decodelist.get(x))
                    x++
                }
            }

            // First and last decoded points become the markers; an empty list throws
            // IndexOutOfBoundsException here and goes to the catch.
            val start = list[0]
            val dest = list[list.size - 1]
            // Clearing first removes markers and polylines from earlier calls, so repeated
            // searches do not stack routes on the map.
            maps.clear()


            // Hue 120 gives a green marker for the destination and hue 240 a blue one for the
            // start; the title appends LatLng's own text form.
            maps.addMarker(MarkerOptions().position(dest).title("Exemplar (" + dest)
                .icon(BitmapDescriptorFactory.defaultMarker(120f)))

            maps.addMarker(MarkerOptions().position(start).title("Partida (" + start)
                .icon(BitmapDescriptorFactory.defaultMarker(240f)))

             // Camera jumps to the start point, then animates to zoom level 10.
             maps.moveCamera(CameraUpdateFactory.newLatLng(start))
             maps.animateCamera(CameraUpdateFactory.zoomTo(10f))

            // Index of the first point of the current segment.
            var polygonpath = 0

            // Runs while the index is at most size-2, so each pair (i, i+1) becomes one segment: 4
            // points give segments 0-1, 1-2 and 2-3, and a single point gives none.
            while (polygonpath <= (list.size - 1 -1)){
                val src = list[polygonpath]

                val dest2 = list[polygonpath + 1]

                //the route is a polyline
                val line = maps.addPolyline(
                    PolylineOptions()
                        .add(LatLng(src.latitude, src.longitude),
                            LatLng(dest2.latitude, dest2.longitude))
                        .width("5".toFloat()).color(Color.BLUE).geodesic(true)
                )

                // Every segment is added as its own polyline, so N points create N-1 map objects.
                polygonpath++

            }


        } catch (ex:Exception) {
            // The message hints at very long routes, which produce many separate polyline objects
            // in the loop above.
            meudialogfragment(contexto,"Erro ao Traçar Rota","$ex \n  \n Provavelmente a quantidade de pontos da Rota é Muito Grande...")

        }

    }

    // metodo para decodificar dados da traca da rota   parte da funcao buildJSONRouteToMap

    fun decodePolyLine(encoded: String): ArrayList<LatLng>{

        // Decodes the encoded polyline format: each coordinate is a difference from the previous
        // point, written as 5-bit chunks offset by 63 into printable characters, lowest chunk
        // first, with bit 0x20 set on every chunk except the last.
        val list = ArrayList<LatLng>()
        var len = encoded.length
        var index = 0
        // Running totals in units of 0.00001 degree; they carry over between points because each
        // encoded pair is a difference.
        var lat = 0
        var lng = 0

        while (index < len) {

            var shift = 0
            var result = 0
            var b: Int
            do {
                // Subtracting 63 recovers the chunk; index advances inside the loop, so text that
                // ends in the middle of a value throws StringIndexOutOfBoundsException.
                b = encoded.get(index++).toInt() - 63
                // The low 5 bits are placed at the current shift; a chunk of 0x20 or more means
                // another chunk follows.
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // Lowest bit is the sign: result 2 gives +1, result 3 gives (1).inv() = -2; for
            // example the single character 'A' (65) gives chunk 2 and a step of +0.00001 degree.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat


            // Longitude is read right after latitude with the same chunk rules, so the text
            // alternates lat and lng differences.
            shift = 0
            result = 0
            do {
                b = encoded.get(index++).toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng



            // Totals are scaled back to degrees, for example an accumulated 1234567 becomes
            // 12.34567.
            val latitude = (lat.toDouble() / 100000.0)
            val longitude = (lng.toDouble() / 100000.0)
           list.add( LatLng(latitude, longitude))
        }
        // Empty input returns an empty list.
        return list
    }

   fun BuscaRotaJson(contexto: Context,Start: LatLng,Dest: LatLng) {
        // Locale.US keeps a dot as the decimal separator in %f whatever the device locale, and %f
        // writes six decimals, so -23.5 becomes "-23.500000".
        val urlString = String.format(Locale.US,
            enderecogoogle + "/maps/api/directions/json?"+
                    "origin=%f,%f&destination=%f,%f&sensor=true&mode=driving",
                Start.latitude, Start.longitude, Dest.latitude, Dest.longitude)

        try {
            // The connection is opened and read on the background thread; the uiThread block gets
            // the reply already in memory.
            doAsync{
                try {
                    val url = URL(urlString)
                    val final = url.openConnection().getInputStream().use { it.readBytes() }.inputStream()
                    uiThread{
                        Toast.makeText(contexto,"busca bem sucedida",Toast.LENGTH_LONG).show()
                        finalizaBuscaRotaJson(contexto, final)
                    }
                } catch (e: Exception) {
                    uiThread { Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show() }
                }
            }
        }catch (e:Exception){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the whole stream as text and shows it in the custom dialog.
     */
    fun finalizaBuscaRotaJson(contexto: Context,final:InputStream) {

        val reader = BufferedReader(InputStreamReader(final))
        val total = StringBuilder()
        try{
            // readLine strips line breaks, so the collected text has none.
            var line = reader.readLine()
          while ( line != null) {
             total.append(line)
              line = reader.readLine()
           }
        }catch (e:Exception){
            // After a read error, whatever was read up to that point is still shown by the block
            // below.
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
        }

        try {
            // Closing the BufferedReader also closes the wrapped stream.
            reader.close()
            val textoretorno = total.toString()

            meudialogfragment(contexto,"Resultdo busca",textoretorno)
        }catch (e:IOException){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Returns the stream's full text with line breaks removed, or "" when reading fails; the
     * stream is closed in either case.
     */
    fun convertStreamToString(contexto: Context,input:InputStream ):String {
        val reader = BufferedReader(InputStreamReader(input))
        val sb = StringBuilder()
        var line: String?
        try{
            line = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
        }catch (e:Exception){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
            // The finally block still runs before this empty string is returned.
            return ""
        } finally {
            try {
                // Closing the stream passed in; the readers around it are not closed separately.
                input.close()
            } catch (e:IOException){
                Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
            }

        }
        return sb.toString()
    }


// ************************************* CUSTOM DIALOG ****************************************

    // ALERT DIALOG COM LAYOUT PERSONALSADO
   fun meudialogfragment(contexto: Context,titulo:String,mensagem:String) {
       //-----------------------------------------------------------------
       // InflateLayout para poder utilizá-lo como DialogBox
       val View = LayoutInflater.from(contexto).inflate(R.layout.layout_meudialog,null)
       // Criando AlertDialog
       val dlgAlert = AlertDialog.Builder(contexto)
       // The inflated layout becomes the dialog body; it must contain txtmensagemmeudialog and
       // BtnSairMeuDialog.
       dlgAlert.setView(View)
       dlgAlert.setTitle(titulo)// Nome editText que exibe mensagem
       // Message goes into an EditText from the layout.
       val txt = View.findViewById<EditText>(R.id.txtmensagemmeudialog)
       txt.setText(mensagem)// Criar AlertDialog
       // show() builds and displays the dialog; the returned instance is kept so the close control
       // can dismiss it.
       val dialog = dlgAlert.show()// Id Button

       // Close control is an ImageView in this layout; any clickable view works with
       // setOnClickListener.
       val btnsair = View.findViewById<ImageView>(R.id.BtnSairMeuDialog)


       btnsair.setOnClickListener({ // fechar o dialog
           dialog.dismiss() })

   }

// MENU TOAST

    fun meutoast(contexto: Context, mensagem: String){
        // Long-duration toast used by MeuProgressBar and available to callers.
        Toast.makeText(contexto,mensagem,Toast.LENGTH_LONG).show()
}

    // ------------------ ALERT SN OU OK  -------- SN PARA OPCOES  OK PARA MENSAGEM-----------------------
    // The choice arrives in NomeFucaoRetorno when the user taps; the value returned is "" then.
    fun meualert(contexto: Context,titulo:String,mensagem:String,SnOk:String,
                 NomeFucaoRetorno:((escolha:String)->Unit)? = null):String{
        var escolha = ""

        val alert = AlertDialog.Builder(contexto)
        alert.setTitle(titulo)
        alert.setMessage(mensagem)
        // Only the exact text "SN" gives Não/Sim buttons; any other value, including the "ok"
        // passed elsewhere in this object, gives a single Ok button.
        if(SnOk == "SN"){///          SN se quiser que o altert solicite o sim ou nao
            // Button listeners run when the user taps, after show() has returned, and each tap
            // also closes the dialog.
            alert.setNegativeButton("Não"){dialog, which -> escolha = "N"; NomeFucaoRetorno?.invoke(escolha) }
            alert.setPositiveButton("Sim"){dialog, which -> escolha = "S"; NomeFucaoRetorno?.invoke(escolha) }
        }else{
            alert.setPositiveButton("Ok"){dialog, which -> escolha = "Ok"; NomeFucaoRetorno?.invoke(escolha) }
        }
        alert.show()
        return escolha
    }

    // para converter view para string base64 com cor de fundo
    fun activity_to_bitmapbase64(contexto: Context,view:View,defaultColor:Int = Color.rgb(255, 255, 255)):String{
        // Bitmap matches the view's current size; createBitmap throws IllegalArgumentException
        // when width or height is 0, as before layout, and this line is outside the try.
        val viewBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(viewBitmap)
        // Background is painted first because JPEG has no alpha, so transparent parts of the view
        // come out in defaultColor, white by default.
        canvas.drawColor(defaultColor)
        view.draw(canvas)
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // JPEG at quality 100, the largest and sharpest output; View_To_BitmapBase64 uses 50.
            viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // NO_WRAP produces one line with no line breaks, so the text can sit inside a JSON
            // string field.
            val imagebase64= Base64.encodeToString(byteArray,Base64.NO_WRAP)
            return imagebase64
        }catch (e:Exception){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
        }
        return  ""
    }

    // ******************************* AUTENTICACAO DE USUARIO **********************************

    /*
    Credencial para o padrao de autenticacao (nao alterar)
    1 - var nomeusuariologado ="" //  no activity.kt do app da o valor no onCreate
    2 - var senhausuariologado ="" //  no activity.kt do app da o valor no onCreate
*/

    fun Credenciais(contexto: Context):String {
        // Validação Credenciais
        if(nomeusuariologado?.length==0 ||nomeusuariologado?.let{it.length} == null) {
            // Reached when the user name is empty or null; the let{it.length} == null test is what
            // catches null.
            Toast.makeText(contexto, "Nome Usuario Nao Encontrado", Toast.LENGTH_LONG).show()
            return ""
        }
        // Same empty-or-null check for the password, done only after the name passed.
        if(senhausuariologado?.length==0 ||senhausuariologado?.let{it.length} == null) {
            Toast.makeText(contexto, "Senha Usuario Nao Encontrado", Toast.LENGTH_LONG).show()
            return ""

        }

        //formatar objeto json da Credencial
        val jsonCredenciais = JSONObject()

        // JSONObject escapes quotes and backslashes, so the result is valid JSON whatever the
        // credentials contain, for example {"password":"x","username":"y"}.
        jsonCredenciais.put("password", senhausuariologado)
        jsonCredenciais.put("username", nomeusuariologado)

        //devolver json para alimentar um ponto web

        return jsonCredenciais.toString()
    }


    // fucao para executar um post e retornar, ler, JSON   exemplos de ponto web  validar credencial / logar

    fun executePost(urlString:String,CredenciaisJson:String,NomeFucaoRetornoJson:(Jsonretorno: String)->Unit ):Unit{

        // URL parsing and connection setup run on the calling thread; openConnection does not
        // contact the server yet.
        try {
            val url:URL = URL(urlString)
            val conexao = url.openConnection() as HttpURLConnection
            // ponto configuraçao
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-type", "application/json");
            // doOutput must be true before the output stream is requested, otherwise no request
            // body can be written.
            conexao.setDoOutput(true); // ele vai usar o metodo output paraa enviar informações

            // Writing the body and reading the reply happen off the main thread; a failure there
            // reaches the callback as "ERRO-> ..." too, on the main thread.
            doAsync{
              try {

                // Getting the output stream opens the connection, so the later connect() call has
                // no further effect; println adds a line separator after the JSON.
                val printout = PrintStream(conexao.getOutputStream());
                //Imprimindo no servidor;
                printout.println(CredenciaisJson);

                // testando a conexao PARA VERIFICAR SE E SUCESSO
                conexao.connect(); //valida a conexao com o servidor

                //exibindo mensagem recebida do servidor server
                val recado: Scanner = Scanner(conexao.getInputStream());
                // Only the first line of the reply is read; a reply spread over several lines is
                // truncated, and an empty reply makes nextLine throw NoSuchElementException.
                val JsonDeResposta = recado.nextLine() // jSON de retorno originado do servidor.

                uiThread{
                    // Callback runs on the main thread with the raw reply text.
                    NomeFucaoRetornoJson(JsonDeResposta)
                }
              } catch (de:Exception) { uiThread { NomeFucaoRetornoJson("ERRO-> "+ de.toString()) } }
            }
        } catch (de:Exception) { NomeFucaoRetornoJson("ERRO-> "+ de.toString())  }
    }

    // metodo de enviar dados json para uma url e exibir o retorno
    fun enviarhttp(contexto: Context,urlString:String,DadosJson:String) {
        val falhou = { de: Exception -> meualert(contexto,"Erro ao Enviar",de.toString(),"ok") }

        // Same request sequence as executePost; only the reply handling differs.
        try {
            val url: URL = URL(urlString)
            val conexao = url.openConnection() as HttpURLConnection
            // ponto configuraçao
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-type", "application/json");

            conexao.setDoOutput(true); // ele vai usar o metodo output paraa enviar informações

            // Body and reply are handled off the main thread; a failure there, or a reply that is
            // not that JSON object, shows the same error alert as a failed setup.
            doAsync{
              try {

                val printout = PrintStream(conexao.getOutputStream());
                //Imprimindo no servidor;
                printout.println(DadosJson);

                // testando a conexao PARA VERIFICAR SE E SUCESSO
                conexao.connect(); //valida a conexao com o servidor
                //exibindo mensagem recebida do servidor server
                val recado: Scanner = Scanner(conexao.getInputStream());
                // jSON de retorno originado do servidor.
                val dadosjson = recado.nextLine();

                // Reply must be a JSON object with both "sucesso" and "mensagemerro" as keys;
                // getString throws if either is missing, even on success.
                uiThread{
                  try {
                   // Monitoramento das informacoes jsonretorno
                    val jresposta = JSONObject(dadosjson)
                    val sucesso =   jresposta.getString("sucesso")
                    val mensagemerro =  jresposta.getString("mensagemerro")

                    var msg =""
                    // Any value other than exactly "ok" shows the server's own error text.
                    if(sucesso == "ok") msg ="Enviado com Sucesso" else msg= mensagemerro
                    // Passing "ok" rather than "SN" gives a single Ok button.
                    meualert(contexto,"Resultado Envio",msg,"ok")
                  } catch (de:Exception) { falhou(de) }
                }
              } catch (de:Exception) { uiThread { falhou(de) } }
            }
        } catch (de:Exception) { falhou(de) }
        
    }


    //  imputar imagem em base 64 num imageview background array Int
    fun imputarbase64toimagem(contexto: Context,imageview:ImageView,imageString: String,imagewidth: Int=400,imageheight: Int =400) {

        // An empty string clears the foreground bitmap and warns; a decoded image is set as the
        // background below.
        if(imageString.length ==0) {
            imageview.setImageBitmap(null)
            Toast.makeText(contexto, "String Base64 Vazia", Toast.LENGTH_LONG).show()
        } else {

            try {
                // DEFAULT decoding accepts Base64 text that contains line breaks.
                val encodeByte = Base64.decode(imageString, Base64.DEFAULT)
                // decodeByteArray returns null when the bytes are not an image, which makes
                // getWidth below throw and show the error toast.
                val bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)

                //Escalar a imagem
                // width - new width of the image
                //height - new height of the image
                val novabase = Bitmap.createBitmap(imagewidth, imageheight, Bitmap.Config.ARGB_8888)
                // Width and height are scaled separately, so aspect ratio is not kept: an 800x200
                // image into 400x400 gives ratioX 0.5 and ratioY 2.0.
                val ratioX = imagewidth / bitmap.getWidth().toFloat()
                val ratioY = imageheight / bitmap.getHeight().toFloat()

                val scaleMatrix = Matrix()
                scaleMatrix.setScale(ratioX, ratioY)

                val canvas = Canvas(novabase)
                canvas.drawBitmap(bitmap, scaleMatrix, Paint())
                // Result goes to the view background, which is what imagemtobase64 reads back.
                imageview.background = BitmapDrawable(contexto.getResources(), novabase)
            } catch (e: Exception) {
                Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }


    //Imagem do imageview para Base64
    fun imagemtobase64(imageview:ImageView,contexto: Context):String {



        // Reads the background, matching where imputarbase64toimagem and the dialog helpers put
        // images.
        if (imageview.background == null) {

            Toast.makeText(contexto, "Sem Imagem a Converter para Base64", Toast.LENGTH_LONG).show()

            return "" }
        val drawable = imageview.background
        // Conversion happens outside the try, so a failure in toBitmap reaches the caller.
        val bitmap = drawable.toBitmap()


        try {
            val baos = ByteArrayOutputStream()
            //Aqui, o método compress faz a conversão do BitMap em um ByteArray
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            // JPEG at quality 100, so a re-encoded image may differ from the bytes originally
            // decoded.
            val byArray = baos.toByteArray()

            //Usando o Android API paara converter de um array de bytes para uma sequência base64
            val encoded = Base64.encodeToString(byArray, Base64.NO_WRAP)

            // Single-line Base64 because of NO_WRAP.
            return encoded
        } catch (e: Exception) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show()
        }

        return ""
    }


    // Dialog para exibir imagem em Base64
    fun meudialogfragmentverimg(contexto: Context,titulo:String,imgbase64:String) {
        //-----------------------------------------------------------------
        // InflateLayout para poder utilizá-lo como DialogBox
        val View = LayoutInflater.from(contexto).inflate(R.layout.dialog_verimg,null)
        // Criando AlertDialog
        val dlgAlert = AlertDialog.Builder(contexto)
        // Body layout must contain dialogimagem and BtnSairMeuDialog.
        dlgAlert.setView(View)
        dlgAlert.setTitle(titulo)

        try {
            // Decoding happens before the dialog is shown, so a bad string shows the error dialog
            // first and then this dialog without an image.
            val encodeByte = Base64.decode(imgbase64, Base64.NO_WRAP)

            // Declaring the type Bitmap makes a null from decodeByteArray throw here, which is
            // caught below.
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
            View.findViewById<ImageView>(R.id.dialogimagem).background = BitmapDrawable(contexto.getResources(), bitmap)

        }catch (e:Exception){
            meudialogfragment(contexto,"Erro ao Decodificar Base64",e.toString())

        }
        // Criar AlertDialog
        val dialog = dlgAlert.show()
        // Id Button
        val btnsair = View.findViewById<Button>(R.id.BtnSairMeuDialog)

        // In this layout the close control is looked up as a Button under the same id used by
        // meudialogfragment.
        btnsair.setOnClickListener({ // fechar o dialog
            dialog.dismiss()
        })

    }

    // Enviar via post ponto web ou nuvem -->
    fun sendHTTPData(contexto: Context,urlpath: String, jsonString: String,
                     NomeFucaoRetornoJson:(Jsonretorno: String?)->Unit)
    {
        // Only URL parsing runs here; a malformed URL reaches the catch, which shows the dialog
        // and passes the error text to the callback.
        try {
            val url = URL(urlpath)

            // Connection, body and reply all run off the main thread. A failure there, such as an
            // error status or no connection, shows the dialog and hands the callback null.
            doAsync{
              try {
                val conexao = url.openConnection() as HttpURLConnection
                // ponto configuraçao
                conexao.setDoOutput(true)
                // doInput is already true by default; doOutput is the setting needed to send a
                // body.
                conexao.setDoInput(true)
                conexao.setRequestMethod("POST")

                conexao.setRequestProperty("Content-Type", "application/json")
                conexao.setRequestProperty("Accept", "application/json")

                     // Wraps the output stream in a writer; the JSON text is written as is,
                     // without an added line separator.
                     val ou =  OutputStreamWriter(conexao.getOutputStream())
                    //Imprimindo no servidor LOCAL;
                    ou.write(jsonString)
                    // flush pushes the buffered JSON to the connection before the reply is
                    // requested.
                    ou.flush()

                    val sb = StringBuilder()
                    val x = conexao.getResponseCode()

                    // For error statuses, 400 and above, HttpURLConnection throws here instead of
                    // returning the error body.
                    val `in` = InputStreamReader(conexao.getInputStream())
                    val bf = BufferedReader(`in`)

                    var line = bf.readLine()
                    while ( line != null) {
                        // Keeps line breaks and reads the whole reply, unlike executePost, which
                        // reads only the first line.
                        sb.append(line + "\n")
                        line = bf.readLine()
                    }

                uiThread{
                    // Callback runs on the main thread with the full reply text.
                    NomeFucaoRetornoJson(sb.toString())
                }
              } catch (e: Exception) {
                uiThread{
                    meudialogfragment(contexto,"ERRO",e.toString())
                    NomeFucaoRetornoJson(null)
                }
              }
            }

        } catch (e: Exception) {
            meudialogfragment(contexto,"ERRO",e.toString())
            // A malformed URL gives the callback the exception text rather than null.
            NomeFucaoRetornoJson(e.toString())
        }

    }

    // para converter view para string base64
    fun View_To_BitmapBase64(contexto: Context,view:View):String{
        // Same capture as activity_to_bitmapbase64 but with a fixed white background and JPEG
        // quality 50, giving a smaller payload.
        val bgColor = Color.rgb(255, 255, 255)
        val viewBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(viewBitmap)
        canvas.drawColor(bgColor)
        try {
            // Drawing is inside the try here, so errors while drawing the view end in the toast
            // and "" is returned.
            view.draw(canvas)

            val byteArrayOutputStream = ByteArrayOutputStream()
            viewBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val imagebase64= Base64.encodeToString(byteArray,Base64.NO_WRAP)
            return imagebase64
        }catch (e:Exception){
            Toast.makeText(contexto,e.toString(),Toast.LENGTH_LONG).show()
         }
        return  ""
    }

    // metodo de enviar dados num formato json via http e receber uma imagem base64
    fun httpbuscabase64toimage(contexto: Context,urlString:String,DadosJson:String,imagem:ImageView)  {

        // iniciar Progressbar personalizado
        val progressobar =  MeuProgressBar(contexto,"Aguarde...")
        // Progress dialog is shown before the request and closed either in the uiThread block or
        // in falhou, which every failure reaches: setup, request or reply.
        progressobar.ShowDialog() // mostrar progressbar
        val falhou = { de: Exception ->
            val msgerro = "$de"
            progressobar.FecharDialog() // fecha barrinha de progresso!!!!!
            meualert(contexto,"Erro ao Enviar",msgerro,"ok")
        }

        try {
            val url: URL = URL(urlString)
            val conexao = url.openConnection() as HttpURLConnection
            // ponto configuraçao
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-type", "application/json");
            // Same request setup as enviarhttp; the reply also carries an image.
            conexao.setDoOutput(true); // ele vai usar o metodo output paraa enviar informações

            doAsync{
              try {

                // Output stream opens the connection; the body ends with a line separator from
                // println.
                val printout = PrintStream(conexao.getOutputStream());
                //Imprimindo no servidor;
                printout.println(DadosJson);

                // testando a conexao PARA VERIFICAR SE E SUCESSO
                conexao.connect(); //valida a conexao com o servidor
                //exibindo mensagem recebida do servidor server
                val recado: Scanner = Scanner(conexao.getInputStream());
                // jSON de retorno originado do servidor.
                val dadosjson = recado.nextLine();

                uiThread{
                  try {
                    // Monitoramento das informacoes jsonretorno
                    var msg =""
                    // Reply must contain "sucesso" and "mensagemerro", plus "imagembase64" when
                    // sucesso is "ok".
                    val objjson = JSONObject(dadosjson)
                    val sucesso =   objjson.getString("sucesso")
                    val mensagemerro =  objjson.getString("mensagemerro")


                    if(sucesso == "ok") {

                            // Image text is read only on success and decoded as in
                            // meudialogfragmentverimg.
                            val imagembase64 = objjson.getString("imagembase64")

                            val encodeByte = Base64.decode(imagembase64, Base64.NO_WRAP)
                            val bitmap: Bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
                            imagem.background = BitmapDrawable(contexto.getResources(), bitmap)

                        msg ="Imagem Base64 Recebida com Sucesso"

                       } else msg= "Erro ao Buscar Imagem base64"

                    // Closes the progress dialog after the image has been set.
                    progressobar.FecharDialog() // fecha barrinha de progresso!!!!!
                    // "ok" selects the single-button form of meualert.
                    meualert(contexto,"Resultado",msg,"ok")
                  } catch (de:Exception) { falhou(de) }
                }
              } catch (de:Exception) { uiThread { falhou(de) } }
            }
            // Success path returns after starting the background work.
            return
        } catch (de:Exception) {
            falhou(de) }
        return

    }

    // *********************** DEFINIÇÃO DE CLASSE CUSTOM BARRAPROGRESSO *************************
    class MeuProgressBar( val contextop: Context, val titulop: String){
        // comandos
        fun ShowDialog(){
            // contexto and titulo are properties copied from the constructor values; they are
            // initialised at construction, before any method can run.
            var View = LayoutInflater.from(contexto).inflate(R.layout.layout_meuprogressbar,null)
            // Criando AlertDialog
            val dlgAlert = AlertDialog.Builder(contexto)
            dlgAlert.setView(View)
            dlgAlert.setTitle(titulo)
            // Criar AlertDialog
            mAlertDialog =   dlgAlert.show()
        }

        /**
         * Must follow ShowDialog on the same instance; otherwise mAlertDialog is null and !!
         * throws, which is caught and reported with a toast.
         */
        fun FecharDialog(){
            try{
                mAlertDialog!!.dismiss()
            }catch (e:Exception){
                meutoast(contexto,"Erro ao Fechar ProgressBar")
            }
        }

        // Variaveis Globais
        var mAlertDialog:AlertDialog? = null
        /**
         * Copies of the constructor values; they may be reassigned before ShowDialog to change the
         * context or title used.
         */
        var contexto =contextop
        var titulo = titulop
    }


     // *********************** VERIFICAR CONEXAO DE INTERNET *****************************
        fun ConexaoDisponivel(context:Context): Boolean {
            // Stays false unless one of the accepted transports is found; needs the
            // ACCESS_NETWORK_STATE permission.
            var result = false
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From API 23 the active network's NetworkCapabilities are used; older versions use
            // NetworkInfo's type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm?.run {
                    // With no active network the capabilities are null, the block is skipped and
                    // result stays false.
                    cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                        // Only Wi-Fi, cellular or Ethernet count; the check reports a connected
                        // transport, not that the internet is actually reachable.
                        if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            result = true
                        } else if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            result = true
                        } else if (hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            result = true
                        }
                    }
                }
            } else {
                // On older versions activeNetworkInfo is null when no network is active, which
                // leaves result false.
                cm.activeNetworkInfo?.run {
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        result = true
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        result = true
                    } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                        result = true
                    }
                }
            }

            // For example a device on Wi-Fi returns true and one with only a Bluetooth link
            // returns false.
            return result
        }

}
