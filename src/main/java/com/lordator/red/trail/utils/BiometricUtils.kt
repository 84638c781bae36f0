/*
 * Wraps androidx biometric auth in two steps: canUseBiometric checks device support together with
 * a stored user setting, then openCanBiometric shows a prompt on the given activity. Results are
 * forwarded to a CompletableCallback, which gets onComplete on success and onError with a message
 * otherwise. Callbacks arrive later on the main thread, not during the call.
 */
package com.lordator.red.trail.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.callback2.CompletableCallback
import app.common.AppLog
import app.config.AppPreferences
import com.lordator.red.trail.R

object BiometricUtils {

    fun canUseBiometric(context: Context): Boolean {
        val result = BiometricManager.from(context).canAuthenticate()
        AppLog.logWithTag("biometricTag","canAuthenticate:$result")
        // Both must hold. Missing hardware or no enrolled biometrics give false even when the
        // preference is on.
        return result == BiometricManager.BIOMETRIC_SUCCESS && AppPreferences.isBiometricEnabled()
    }

    fun openCanBiometric(context: AppCompatActivity, biometricListener: CompletableCallback?) {
        // Since device credentials are not offered, the builder requires negative button text;
        // that button cancels the prompt.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.biometric_title))
            .setDescription(context.getString(R.string.biometric_dec))
            .setNegativeButtonText(context.getString(R.string.biometric_cancel))
            .build()
        // The main executor makes every callback below run on the UI thread.
        val biometricPrompt = BiometricPrompt(context, ContextCompat.getMainExecutor(context),
            object : BiometricPrompt.AuthenticationCallback() {
                // 认证成功
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    biometricListener?.onComplete()
                    AppLog.logWithTag("biometricTag","onAuthenticationSucceeded:$result")
                }

                // 认证失败
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    // This fires for each rejected attempt while the prompt stays open, so onError
                    // can be called several times before a final result.
                    biometricListener?.onError(context.getString(R.string.biometric_fail))
                    AppLog.logWithTag("biometricTag","onAuthenticationFailed")
                }

                // 认证错误
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        // A user cancel reports an empty message, so callers can tell it apart
                        // from errors that carry text.
                        biometricListener?.onError("")
                    }else{
                        biometricListener?.onError(errString.toString())
                    }
                    AppLog.logWithTag("biometricTag","onAuthenticationError-errorCode:$errorCode,errString:$errString")
                }
            })
        // Returns at once; the outcome arrives through the callback above.
        biometricPrompt.authenticate(promptInfo)
    }
}
