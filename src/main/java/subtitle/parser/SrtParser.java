/*
 * Reads an SRT file from a content URI into a list of Subtitle entries, one per block of index,
 * time range and text lines. A block must start before it ends and must not end before the
 * previous block. Any failure, including that check, is logged and ends parsing, returning the
 * entries read so far, or null when the stream could not be opened.
 */
package subtitle.parser;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SrtParser {

    /**
     * Takes the first and last hh:mm:ss,mmm stamps on the line, so the arrow between them may be
     * any text.
     */
    public static final Pattern TIME_RANGE_PATTERN =
        Pattern.compile("([\\d]{2}:[\\d]{2}:[\\d]{2},[\\d]{3}).*([\\d]{2}:[\\d]{2}:[\\d]{2},[\\d]{3})");
    public static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)");

    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final Logger LOGGER = Logger.getLogger("SRTParser");

    public static ArrayList<Subtitle> parseSrt(Context context, Uri uri) {
        ArrayList<Subtitle> result = null;

        try (InputStream in = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

            result = new ArrayList<>();
            Subtitle s = new Subtitle();
            StringBuilder sb = new StringBuilder();
            long lastEndTime = 0;

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }

                Matcher m = NUMBER_PATTERN.matcher(line);
                // Any digits on the line count as the block index, after which the next line is
                // read as the time range.
                if (m.find()) {
                    s.index = Integer.parseInt(m.group(1));
                    line = reader.readLine();
                }

                m = TIME_RANGE_PATTERN.matcher(line);
                if (m.find()) {
                    s.startTimeText = m.group(1);
                    s.timeIn = TimeParser.parse(s.startTimeText);
                    s.endTimeText = m.group(2);
                    s.timeOut = TimeParser.parse(s.endTimeText);
                }

                // Text lines are read up to a blank line or the end of input, each followed by one
                // space unless it already ends with one.
                while (true) {
                    line = reader.readLine();
                    if (line == null || line.isEmpty()) break;
                    sb.append(line);
                    if (!line.endsWith(" ")) {
                        sb.append(" ");
                    }
                }

                // remove the trailing character
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }

                String text = sb.toString();
                sb.setLength(0);

                if (text != null && !text.isEmpty()) {
                    // Strips tags such as <i> and </i>, so "<i>Hi</i>" becomes "Hi".
                    text = text.replaceAll("<[^>]*>", "");
                }
                s.text = text;

                // timeIn must precede timeOut and timeOut may not fall below the previous block's
                // end; a violation throws into the catch below.
                if (s.timeIn >= s.timeOut || s.timeOut < lastEndTime) {
                    throw new RuntimeException("Melformed file");
                }

                result.add(s);

                lastEndTime = s.timeOut;
                s = new Subtitle();
            }
        } catch (Exception e) {
            LOGGER.severe("error parsing srt file" + e);
        }

        return result;
    }
}
