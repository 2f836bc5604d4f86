/*
 * Converts java.sql.Time to and from JSON strings using a 12-hour pattern with seconds and an
 * AM/PM marker, and writes JSON null for null. TIME_FACTORY hands a new adapter to Gson only for
 * the exact Time raw type. read and writeTime are synchronized because the adapter's single
 * SimpleDateFormat is not thread-safe.
 */
package json.adapters;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class TimeTypeAdapter extends TypeAdapter {

    public static final TypeAdapterFactory TIME_FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            // Returning null lets Gson consult other factories, including for subclasses of Time,
            // since the raw type must match exactly.
            return type.getRawType() == Time.class ? new TimeTypeAdapter() : null;
        }
    };

    /**
     * Uses the default locale, so the AM/PM text depends on it, and a string written under another
     * locale may fail to parse.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Synchronization comes through writeTime; a value that is not a Time throws
        // ClassCastException.
        writeTime(out, (Time) value);
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            // For example, "02:30:15 PM" becomes 14:30:15 on the epoch day in the default time
            // zone; only the time of day is kept.
            java.util.Date date = format.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            // Unparseable text surfaces as Gson's JsonSyntaxException wrapping the ParseException.
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void writeTime(JsonWriter out, Time value) throws IOException {
        out.value(value == null ? null : format.format(value));
    }

}
