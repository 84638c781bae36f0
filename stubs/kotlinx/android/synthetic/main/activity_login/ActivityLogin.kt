// Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_login.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lordator.red.trail.R

val Activity.btn_login: Button? get() = findViewById(R.id.btn_login)
/**
 * Non-null here, so a missing view throws, where the plugin's platform-typed property gives null.
 */
val Activity.et_pwd: EditText get() = findViewById(R.id.et_pwd)
val Activity.et_username: EditText get() = findViewById(R.id.et_username)
val Activity.tv_forget_pass: TextView? get() = findViewById(R.id.tv_forget_pass)
val Activity.tv_kjdl: TextView? get() = findViewById(R.id.tv_kjdl)
val Activity.tv_phone_number: TextView get() = findViewById(R.id.tv_phone_number)
val Activity.tv_send_code: TextView get() = findViewById(R.id.tv_send_code)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_zwdl: TextView? get() = findViewById(R.id.tv_zwdl)
