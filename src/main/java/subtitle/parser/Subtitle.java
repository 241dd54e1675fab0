/*
 * Holds one SRT entry: its index, its start and end times both as read and as parsed by SrtParser,
 * and its text with tags removed.
 */
package subtitle.parser;

public class Subtitle {
    public int index;
    public String startTimeText;
    public String endTimeText;
    public long timeIn;
    public long timeOut;
    public String text;

    @Override
    public String toString() {
        return "Subtitle [id=" + index + ", startTime=" + startTimeText + ", endTime=" + endTimeText + ", text=" + text
            + ", timeIn=" + timeIn + ", timeOut=" + timeOut + "]";
    }
}
