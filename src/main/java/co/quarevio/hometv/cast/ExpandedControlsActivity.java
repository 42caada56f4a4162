package co.quarevio.hometv.cast;

import com.google.android.gms.cast.framework.media.ExpandedControllerActivity;

/**
 * The full-screen cast controller the cast notification and mini controller open
 * (CastOptionsProvider names it as their target).
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
