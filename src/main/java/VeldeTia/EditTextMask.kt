/*
 * Formats an EditText while the user types by reapplying a pattern string. iniciar attaches a
 * TextWatcher whose onTextChanged strips separators with unmask, rebuilds the text by walking the
 * pattern, and writes it back with the cursor at the end.
 */
package VeldeTia

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object EditTextMask {
    /**
     * In each pattern '#' takes one typed character, and any other character is a literal that
     * unmask strips again.
     */
    const val FORMAT_FONE = "(###)####-#####"
    const val FORMAT_DATE = "##/##/####"
    const val FORMAT_CPF  = "###.###.###-##"
    const val FORMAT_CEP  = "#####-###"
    const val FORMAT_HOUR = "##:##"

    fun iniciar(ediTxt: EditText, mask: String) {
        ediTxt.addTextChangedListener(mask(ediTxt, mask))
    }

    private fun mask(ediTxt: EditText, mask: String): TextWatcher {

        return object : TextWatcher {
            /**
             * setText below fires onTextChanged again; this flag makes that echo call only record
             * old and return, so the watcher does not loop.
             */
            var isUpdating: Boolean = false
            var old = ""

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

                val str = unmask(s.toString())
                var mascara = ""
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }

                var i = 0
                for (m in mask.toCharArray()) {
                    // Literals are inserted only while the text grows; on a deletion, characters
                    // also fill literal slots. With FORMAT_DATE, old "123" and str "1234", the
                    // result is "12/34/", because the second slash is added before the index runs
                    // out.
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue

                    }
                    try {
                        // Reading past the end of str throws, which ends the loop at the typed
                        // length.
                        mascara += str[i]
                    } catch (e: Exception) {
                        break
                    }

                    i++
                }
                isUpdating = true
                ediTxt.setText(mascara)
                ediTxt.setSelection(mascara.length)
            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) = Unit

            override fun afterTextChanged(s: Editable) = Unit
        }

    }

    private fun unmask(s: String): String {
        return s.replace("[.]".toRegex(), "")
                .replace("[-]".toRegex(), "")
                .replace("[/]".toRegex(), "")
                .replace("[(]".toRegex(), "")
                .replace("[ ]".toRegex(), "")
                .replace("[)]".toRegex(), "")
                .replace("[:]".toRegex(),"")
    }
}
