package app.player.ui;

import com.google.gson.reflect.TypeToken;
import com.sydarix.dingultube.data.TimedTextRecording;

import java.util.List;

/**
 * The Gson type of the saved recording_list.
 */
public class TimedTextListType extends TypeToken<List<TimedTextRecording>> {

    public TimedTextListType(LoadRecordingsTask task) {
    }
}
