/*
 * Converts "01:02:03,456" into 3723456 ms by splitting on colon, comma or dot; fewer than four
 * parts throws ArrayIndexOutOfBoundsException.
 */
package subtitle.parser;

/**
 * Reads an SRT time "HH:MM:SS,mmm" as milliseconds.
 */
public final class TimeParser {

    public static long parse(String time) {
        String[] parts = time.split("[:,.]");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        long seconds = Long.parseLong(parts[2]);
        long millis = Long.parseLong(parts[3]);
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }
}
