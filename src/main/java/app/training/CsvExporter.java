/*
 * Exports the guest user's local sessions and shots to two CSV files in app-internal storage, or
 * queues server-generated CSV downloads for an account, and collects the resulting content URIs
 * for sharing. On the local path, exportData opens one CsvWriter per file, queries both tables and
 * writes rows while counting rowsWritten against totalRows. Each finished file's FileProvider URI
 * goes into exportUris. On the account path, exportAccountData enqueues two DownloadManager
 * requests, and each onDownloadComplete call moves one downloaded file's URI into exportUris.
 * Either path sets finished at its end, getProgressPercent reads the shared counters, and
 * shareExports sends whatever exportUris holds.
 */
package app.training;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import app.util.DebugLog;
import app.util.Utilities;

public class CsvExporter
{
    private String tag = "CSVExport";
    /**
     * Raw list of Uri objects, filled by exportData or onDownloadComplete and handed as-is to the
     * share intent's stream extra.
     */
    public ArrayList exportUris = new ArrayList();
    /**
     * Row count from both cursors, set before any row is written so getProgressPercent has its
     * denominator; zero also tells hasSessions there is nothing to export.
     */
    public int totalRows = 0;
    /**
     * Incremented once per CSV line written, across both files, and divided by totalRows for
     * progress.
     */
    public int rowsWritten = 0;
    public boolean finished = false;

    /**
     * Owns one output file and its FileWriter; open must run before the write methods, and close
     * must run after them.
     */
    private class CsvWriter
    {
        private FileWriter writer;
        private File file;

        public void close()
        {
            try
            {
                if (writer != null) writer.close();
            } catch (IOException e)
            {
                DebugLog.logError(tag, "" + e, e);
            }
            // Clearing the field makes a second close a no-op and makes any later write call only
            // log and return.
            writer = null;
        }

        public Uri getExportUri(Context context)
        {
            // The authority is the package name plus ".provider", so a matching FileProvider must
            // be declared for the URI to resolve.
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }

        /**
         * Quotes a cell only when it holds a comma, quote or line break, doubling inner quotes, so
         * a"b,c becomes "a""b,c".
         */
        private String csvCell(String text)
        {
            if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r"))
                return "\"" + text.replace("\"", "\"\"") + "\"";
            return text;
        }

        public void open(Context context, String title)
        {
            try
            {
                Date d = new Date();
                // Keeps the first 20 characters of Date.toString, which are the weekday, month,
                // day and time, drops the zone and year, and turns spaces into underscores.
                String myfiletitle = title + "_" + d.toString().substring(0, 20).trim().replace(" ", "_") + ".csv";
                file = new File(context.getFilesDir(), myfiletitle);
                boolean didCreate = file.createNewFile();

                // createNewFile returns false when a file with this name exists, so writer stays
                // null and both write methods only log an error; getExportUri still points at the
                // existing file.
                if (didCreate)
                {
                    writer = new FileWriter(file);
                    writer.write("Username," + "Guest user" + "\n");
                }
            } catch (Exception e)
            {
                DebugLog.logInfo("CSV_error", e.toString());
            }
        }

        public void writeSessionRows(Cursor sessions) throws IOException
        {
            if (writer == null)
            {
                DebugLog.logDebug(tag, "ERROR: writer not opened");
                return;
            }

            Date d;
            // Writes the session count, then three line breaks, so a blank gap separates the
            // summary from the column header.
            writer.write("Total Sessions" + "," + sessions.getCount() + "\n\n\n");
            writer.write("Session ID,Date,Score,Fire Type,Gun Type,Firearm Make,Firearm Model,Firearm Caliber,Drill Name,Shot Count,Notes,Shooting hand\n");
            String[] columns = sessions.getColumnNames();
            while (sessions.moveToNext())
            {
                StringBuilder buf = new StringBuilder();
                for (String col : columns)
                {
                    // The comma goes in before the value, so a null column still leaves an empty
                    // cell and keeps later columns aligned.
                    if (buf.length() > 0) buf.append(",");
                    switch (col)
                    {
                        case "time_stamp":
                            long timestamp = sessions.getLong(sessions.getColumnIndex(col));
                            // Session timestamps are treated as seconds and scaled to
                            // milliseconds; shot timestamps below are used as milliseconds
                            // directly.
                            d = new Date(timestamp * 1000);
                            buf.append(Utilities.isoDateTimeFormat.format(d));
                            break;

                        case "fire_type":
                            int fire_type = sessions.getInt(sessions.getColumnIndex(col));
                            // Codes map as 1 to Live Fire and 2 to Dry Fire; every other value,
                            // including 0, is written as CO2 fire.
                            if (fire_type == 1) buf.append("Live Fire");
                            else if (fire_type == 2) buf.append("Dry Fire");
                            else buf.append("CO2 fire");
                            break;
                        case "gun_type":
                            int gun_type = sessions.getInt(sessions.getColumnIndex(col));
                            if (gun_type == 0) buf.append("Pistol");
                            else buf.append("Rifle");
                            break;
                        case "right_handed":
                            int hand = sessions.getInt(sessions.getColumnIndex(col));
                            if (hand == 0) buf.append("LEFT");
                            else buf.append("RIGHT");
                            break;
                        default:
                            String colText = sessions.getString(sessions.getColumnIndex(col));
                            // Text columns pass through csvCell; numeric columns read with
                            // getString come out as their text form.
                            if (colText != null) buf.append(csvCell(colText));
                    }
                }
                writer.write(buf + "\n");
                rowsWritten++;
            }
        }

        public void writeShotRows(Cursor shots) throws IOException
        {
            if (writer == null)
            {
                DebugLog.logDebug(tag, "ERROR: writer not opened");
                return;
            }
            writer.write("TotalShots" + "," + shots.getCount() + "\n\n\n");
            writer.write("Session ID,Date,Score,Split,Angle,Problem,Recovery Time,Recoil Angle,Recoil Width,Muzzle Rise,Cyronor-Time to Grip," +
                    "Cyronor-Time to Pull,Cyronor-Time to Horizontal,Cyronor-Time to Target,Cyronor-Time to Shot,Cyronor-Total Time\n");
            String[] columns = shots.getColumnNames();
            while (shots.moveToNext())
            {
                // Shots scoring zero or less are skipped entirely and do not count toward
                // rowsWritten.
                if (shots.getFloat(shots.getColumnIndex("score")) > 0)
                {
                    StringBuilder buf = new StringBuilder();
                    for (String col : columns)
                    {
                        if (buf.length() > 0) buf.append(",");
                        switch (col)
                        {
                            case "time_stamp":
                                long timestamp = shots.getLong(shots.getColumnIndex(col));
                                Date d = new Date(timestamp);
                                buf.append(Utilities.isoDateTimeFormat.format(d));
                                break;

                            default:
                                String colText = shots.getString(shots.getColumnIndex(col));
                                if (colText != null) buf.append(csvCell(colText));
                        }
                    }
                    writer.write(buf + "\n");
                    rowsWritten++;
                }
            }
        }
    }

    /**
     * Runs synchronously; each file's write is wrapped on its own, so an IOException in the
     * sessions file still lets the shots file be written. Cursors are closed right after use, and
     * writers are closed only once both are done.
     */
    public void exportData(Context context)
    {
        CsvWriter sessionsWriter = new CsvWriter();
        CsvWriter shotsWriter = new CsvWriter();

        sessionsWriter.open(context, "SessionData");
        shotsWriter.open(context, "ShotData");

        Cursor sessions = querySessions();
        Cursor shots = queryShots();

        // Counts every row from both cursors, including shot rows the writer later skips.
        totalRows = sessions.getCount() + shots.getCount();

        try
        {
            sessionsWriter.writeSessionRows(sessions);
            Uri sessionsUri = sessionsWriter.getExportUri(context);
            if (sessionsUri != null)
                exportUris.add(sessionsUri);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        sessions.close();

        try
        {
            shotsWriter.writeShotRows(shots);
            Uri shotsUri = shotsWriter.getExportUri(context);
            if (shotsUri != null)
                exportUris.add(shotsUri);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        shots.close();

        // Closing the FileWriter flushes its buffer, so the files are complete only after these
        // calls.
        sessionsWriter.close();
        shotsWriter.close();

        finished = true;
    }

    public void exportAccountData(Context context, Account acct)
    {
        // Set before queuing so getProgressPercent switches to counting downloaded URIs instead of
        // rows.
        queued = true;

        queueDownload(context, "user-sessions-csv", acct.getUsername(), "SessionData");
        queueDownload(context, "user-shots-csv", acct.getUsername(),  "ShotsData");
    }

    /**
     * When queued, progress is the share of the two expected files received: one URI gives 50.
     * Otherwise it is rowsWritten over totalRows, so 30 of 120 rows gives 25. The hasSessions
     * check returns 100 before a zero totalRows can be used as a divisor.
     */
    public int getProgressPercent()
    {
        if (queued)
        {
            return (int) ((exportUris.size() / 2f) * 100);
        }

        if (!hasSessions())
        {
            return 100;
        }
        return (int)(((float)rowsWritten / totalRows) * 100);
    }

    /**
     * Left-joins firearms so sessions without a firearm still appear with empty make, model and
     * caliber. Only rows with a user_pk of 0 or null are kept, newest first.
     */
    public Cursor querySessions()
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        String basicQuery =
                "SELECT "
                        + " s.id" + ","
                        + "time_stamp" + ","
                        + "average_score" + ","
                        + "fire_type" + ","
                        + "s.gun_type" + ","
                        + "make" + ","
                        + "model" + ","
                        + "caliber" + ","
                        + "drill_name" + ","
                        + "shot_count" + ","
                        + "notes" + ","
                        + "right_handed" + ","
                        + "s." + "user_pk" +
                        " FROM " + "sessions" + " s "
                        + " LEFT JOIN " + "firearms" + " f "
                        + " ON " + "s.firearm_id"
                        + " = " + " f." + "id";

        String sortOrder = "time_stamp" +" DESC";
        String query = basicQuery + " WHERE " + "(s.user_pk=0 OR s.user_pk IS NULL)" + " ORDER BY " + sortOrder;
        return db.rawQuery(query, null);
    }

    /**
     * Returns shots whose session passes the same user_pk filter as querySessions, newest first.
     * The column order matches the header written by writeShotRows.
     */
    public Cursor queryShots()
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        String query =  "session_id IN ( SELECT " +
                            "id" +
                            " FROM " +
                            "sessions" +
                            " WHERE " +
                            "(user_pk=0 OR user_pk IS NULL)" +
                        " )";

        String sortOrder = "time_stamp" + " DESC";
        return db.query("shots",
                new String[]{
                        "session_id",
                        "time_stamp",
                        "score",
                        "split",
                        "angle",
                        "problem_string",
                        "recovery_time",
                        "recoil_angle",
                        "recoil_width",
                        "muzzle_rise",
                        "grip_time",
                        "cyronor_pull_time",
                        "horizontal_time",
                        "cyronor_target_time",
                        "horizontal_to_shot_time",
                        "cyronor_total_time"
                },
                query, null, null, null, sortOrder);
    }

    public boolean hasSessions()
    {
        return totalRows > 0;
    }

    /**
     * Sends every collected URI through a chooser with read permission granted on them; the
     * subject names the current account, or Guest User for a guest account.
     */
    public void shareExports(Context context)
    {
        Intent intent = new Intent();
        Account acct = Account.getCurrent();
        String username = (!acct.isGuest()) ? acct.getUsername() : "Guest User";

        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Session and Shot data of " + username);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, exportUris);
        intent.setType("application/image");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share.."));
    }

    /**
     * Ids returned by DownloadManager.enqueue, in queue order; onDownloadComplete removes one per
     * call.
     */
    public ArrayList downloadIds = new ArrayList();
    public boolean queued = false;

    /**
     * Builds the server URL from the download tag and username, attaches the WebView cookies
     * stored for that URL, and saves to the app's external Downloads directory as the title plus
     * the username.
     */
    private void queueDownload(Context context, String downloadTag, String username, String filetitle)
    {
        String urlString = "https://portal.example/" + downloadTag + "/" + username +"/" + "pistol";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));

        String filename = filetitle + "_" + username + ".csv";
        request.setTitle(filename);

        String cookie = CookieManager.getInstance().getCookie(urlString);
        request.addRequestHeader("cookie", cookie);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);

        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The stored id is what onDownloadComplete later uses to ask the manager for the
        // downloaded file's URI.
        long id = manager.enqueue(request);
        downloadIds.add(id);
    }

    /**
     * When no queued download has a file yet, the oldest id is still removed, so every call
     * shrinks the list by exactly one and finished is set after as many calls as downloads were
     * queued.
     */
    public void onDownloadComplete(DownloadManager manager)
    {
        if (downloadIds.size() == 0)
        {
            Log.e(tag, "ERROR: no downloads queued");
            return;
        }

        // Each completion takes the first queued id whose file is available, or the oldest id if
        // none is.
        int index = 0;
        Uri uri = null;
        for (int i = 0; i < downloadIds.size() && uri == null; i++)
        {
            uri = manager.getUriForDownloadedFile((long)downloadIds.get(i));
            if (uri != null) index = i;
        }
        downloadIds.remove(index);
        if (uri != null) exportUris.add(uri);

        if (downloadIds.isEmpty())
            finished = true;
    }
}
