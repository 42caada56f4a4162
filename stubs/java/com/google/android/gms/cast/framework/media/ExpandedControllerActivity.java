// Stand-in for Google Cast framework (media.ExpandedControllerActivity): a full-screen remote control for the current
// cast session: the title of what plays, play/pause and stop casting. Not the library's code.
package com.google.android.gms.cast.framework.media;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

public class ExpandedControllerActivity extends AppCompatActivity {
    private TextView titleView;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        playPauseButton = new Button(this);
        playPauseButton.setOnClickListener(v -> {
            RemoteMediaClient client = getRemoteMediaClient();
            if (client != null) {
                if (client.isPlaying()) client.pause(); else client.play();
            }
            update();
        });
        Button stopButton = new Button(this);
        stopButton.setText("Stop casting");
        stopButton.setOnClickListener(v -> {
            getSessionManager().endCurrentSession(true);
            finish();
        });
        layout.addView(titleView);
        layout.addView(playPauseButton);
        layout.addView(stopButton);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRemoteMediaClient() == null) {
            // Nothing is being cast: there is nothing to control.
            finish();
            return;
        }
        update();
    }

    private SessionManager getSessionManager() {
        return CastContext.getSharedInstance(this).getSessionManager();
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private void update() {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaMetadata metadata = client == null || client.getMediaInfo() == null ? null : client.getMediaInfo().getMetadata();
        titleView.setText(metadata == null ? "" : metadata.getString(MediaMetadata.KEY_TITLE));
        playPauseButton.setText(client != null && client.isPlaying() ? "Pause" : "Play");
    }
}
