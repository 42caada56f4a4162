// Stand-in for Google Cast framework (media.ExpandedControllerActivity): the base of the app's full-screen cast
// controller, which nothing starts here (the stand-in shows no cast notification). Not the library's code.
package com.google.android.gms.cast.framework.media;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
