/*
 * Declares two private audio effect type UUID constants, and creating an instance writes one debug
 * log entry under the WebRtcAudioEffects tag.
 */
package app.player.ui;

import android.util.Log;

import java.util.UUID;

public class AudioEffectUuids {

	private static final UUID AUDIO_EFFECT_TYPE_AEC =
	            UUID.fromString("bb392ec0-8d4d-11e0-a896-0002a5d5c51b");
	    private static final UUID AUDIO_EFFECT_TYPE_NS =
	    	    UUID.fromString("c06c8400-8e06-11e0-9cb6-0002a5d5c51b");


	        public AudioEffectUuids() {
				Log.d("WebRtcAudioEffects", "ctor");
		}
  }
