/*
 * Asks for a licence key and, on sign-in, runs LicenceImporter on a new thread while a loading
 * dialog is shown. Success opens MainActivity and closes this screen; an error dismisses the
 * dialog and shows a message in errorText. When AppState is not ready it hands off to
 * SplashActivity, and none of the lateinit views are set.
 */
package com.lanvaria.csmobile826298.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanvaria.csmobile826298.R
import app.dialog.AppState
import app.dialog.LoadingDialog
import app.licence.ApiResponseHandler
import app.licence.LicenceImporter
import app.listeners.EditorActionListener
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    lateinit var errorText: TextView
    lateinit var progressDialog: LoadingDialog
    lateinit var editTextLicenceKey: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        if(!AppState.ready) {

            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()

        } else {

            // Set up the login form.
            editTextLicenceKey = findViewById(R.id.licence)
            editTextLicenceKey.setOnEditorActionListener(EditorActionListener(this))

            errorText = findViewById(R.id.error_text)
            val mSignInButton = findViewById<Button>(R.id.licence_sign_in_button)
            mSignInButton.setOnClickListener { signIn() }

        }

    }

    /**
     * Hides the keyboard first, with View(this) as a fallback when nothing has focus. An empty
     * field only shows the empty-key error and starts no import.
     */
    fun signIn() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
        if (editTextLicenceKey.length() == 0) {

            runOnUiThread { errorText.setText(R.string.error_licence_key_empty) }

        } else {

            progressDialog = LoadingDialog(this, getString(R.string.loading))
            progressDialog.startTime = System.currentTimeMillis()
            progressDialog.dialog.show()

            val importer = LicenceImporter(this, editTextLicenceKey.text.toString())
            // The listener is set before the thread starts; its dialog and text changes are posted
            // with runOnUiThread because execute() runs off the main thread.
            importer.listener = object: ApiResponseHandler.ResponseListener {
                override fun onSuccess() {

                    runOnUiThread { progressDialog.dialog.dismiss() }

                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(intent)
                    finish()

                }

                override fun onError(response: JSONObject?) {

                    runOnUiThread { progressDialog.dialog.dismiss() }

                    // A missing "Number" gives 0. A null response gives null here.
                    val number = response?.optInt("Number")

                    // Only Number 2100 maps to the invalid-key message; every other code, 0
                    // included, and a null response show the unknown error.
                    val textId = when(number) {
                        null -> R.string.error_unkown
                        2100 -> R.string.error_licence_key_invalid
                        else -> R.string.error_unkown
                    }

                    runOnUiThread { errorText.setText(textId) }

                }

            }

            val thread = Thread { importer.execute() }
            thread.start()

        }

    }

}
