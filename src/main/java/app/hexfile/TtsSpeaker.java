/*
 * Speaks text through Android TextToSpeech, creating the engine only on the first speak call and
 * registering itself as the init listener. Text requested before onInit reports success is held in
 * pendingText and spoken from onInit. Once ready is true, later calls add to the speech queue
 * directly.
 */
package app.hexfile;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TtsSpeaker implements TextToSpeech.OnInitListener{

    public  boolean ready         = false;
    private TextToSpeech tts;
    Context context;
    String pendingText;
    boolean initStarted = false;


    public TtsSpeaker(Context context)
    {
        this.context = context;
    }



    private void initialize()
    {
        if (!initStarted) {
            tts = new TextToSpeech(this.context, this);  // this wird dem TextToSpeechlistener als Parameter mitgegeben
            initStarted = true;
        }
    }

    public void speak(String s)
    {
        if (ready) {
            tts.speak(s, TextToSpeech.QUEUE_ADD, null);
        }
        else {
            // Overwrites any earlier pending text, so only the last request made before
            // initialization finishes is spoken.
            pendingText = s;
            initialize();
        }
    }


    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            tts.speak(pendingText, TextToSpeech.QUEUE_ADD, null);
        }
        else {
            ready = false;
        }
    }




}
