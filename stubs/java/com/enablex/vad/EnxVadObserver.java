// A small replacement for the voice-activity package: classifies microphone frames by their energy.
package com.enablex.vad;

import org.json.JSONObject;

public interface EnxVadObserver {
    void onSpeechDetected(JSONObject jsonObject);

    void onNoiseDetected(JSONObject jsonObject);
}
