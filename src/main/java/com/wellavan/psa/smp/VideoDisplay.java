/*
 * Plays the video whose URI string arrives in the "url" intent extra, with a MediaController
 * attached. Playback starts as soon as the activity is created.
 */
package com.wellavan.psa.smp;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoDisplay extends Activity
{ private VideoView video;
  private MediaController ctlr;
  
  @Override
  public void onCreate(Bundle icicle)
  { super.onCreate(icicle);
    // Sets a translucent pixel format on the window before the layout holding the VideoView is
    // set.
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    setContentView(R.layout.videodisplay);
    
    String url = getIntent().getStringExtra("url");
    
    Uri uri=Uri.parse(url);
    if (uri != null) {
      video=(VideoView)findViewById(R.id.video);
      video.setVideoURI(uri);
      ctlr=new MediaController(this);
      ctlr.setMediaPlayer(video);              
      video.setMediaController(ctlr);
      video.requestFocus();
      video.start();
    }
  }
}
