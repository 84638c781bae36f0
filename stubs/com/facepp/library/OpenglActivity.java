// Stand-in for the Face++ face-tracking SDK's OpenglActivity (com.facepp.library), a vendor SDK
// for a camera device and an outside service that no registry serves. No face can be checked
// here: the screen says so and closes with RESULT_CANCELED, so the caller does not log in by face.
// It must be declared in the app's manifest like the SDK's own activity.
package com.facepp.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class OpenglActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Face recognition not available", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
