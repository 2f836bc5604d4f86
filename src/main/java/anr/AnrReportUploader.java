/*
 * Uploads stored ANR reports once the uploader is enabled. enable sets a one-time flag, sends any
 * cached reports if the SDK is already initialized, then starts AnrSetup. sendCachedReports loads
 * every stored report file, keeps the valid ones and sorts them with compareReports. It uploads up
 * to five of them as a JSON array, and onUploadResponse deletes exactly those five when the server
 * answers with success true. Every static method returns early when ExceptionGuard has disabled
 * this class, and hands any Throwable to ExceptionGuard.report instead of rethrowing it.
 */
package anr;

import config.FeatureFlags;

import guard.ExceptionGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reports.AnrReport;
import reports.ReportStore;

import sdk.Response;
import sdk.SdkState;

public final class AnrReportUploader {
    public static final AnrReportUploader instance;
    private static final AtomicBoolean enabled;
    
    static {
        instance = new AnrReportUploader();
        enabled = new AtomicBoolean(false);
    }
    
    private AnrReportUploader() {
        super();
    }
    
    public static final synchronized void enable() {
        if (ExceptionGuard.isDisabled(AnrReportUploader.class)) {
            return;
        }
        try {
            // getAndSet lets only the first call that finds the flag false run this body; every
            // later call does nothing.
            if (!AnrReportUploader.enabled.getAndSet(true)) {
                // Cached reports are sent only if the SDK is initialized at this moment, while
                // AnrSetup.start runs either way.
                if (SdkState.isInitialized()) {
                    AnrReportUploader.sendCachedReports();
                }
                AnrSetup.start();
            }
        }
        catch (Throwable t) {
            ExceptionGuard.report(t, AnrReportUploader.class);
        }
    }
    
    public static final void sendCachedReports()
    {
        if (ExceptionGuard.isDisabled(AnrReportUploader.class)) {
            return;
        }
        try {
            if (FeatureFlags.isDisabled()) {
                return;
            }
            final File[] reportFiles = ReportStore.getReportFiles();
            // One report object is built per stored file before its validity is known; the invalid
            // ones are dropped in the next loop.
            final ArrayList list = new ArrayList(reportFiles.length);
            for (final File file : reportFiles) {
                list.add(AnrReport.Factory.from(file));
            }
            final Collection collection = new ArrayList<Object>();
            for (final Object next : list) {
                if (((AnrReport)next).isValid()) {
                    collection.add(next);
                }
            }
            // The sort order, taken from AnrReport.compareTo, decides which five reports go out in
            // this pass.
            final List sort = CollectionsKt.sortedWith((Iterable<AnrReport>)collection, (Comparator<AnrReport>) (first, second) -> compareReports(first, second));
            // upload at most the first five sorted reports
            final JSONArray jsonArray = new JSONArray();
            // With 8 valid reports this walks indices 0 to 4, and with 3 it walks 0 to 2. With
            // none the array stays empty and is still uploaded.
            final Iterator iterator2 = RangesKt.until(0, Math.min(sort.size(), 5)).iterator();
            while (iterator2.hasNext()) {
                jsonArray.put(sort.get(((IntIterator) iterator2).nextInt()));
            }
            // The callback gets the same first-five sublist, so only the reports that were
            // actually uploaded can be deleted.
            ReportStore.upload("anr_reports", jsonArray, response -> onUploadResponse(sort.subList(0, Math.min(sort.size(), 5)), response));
        }
        catch (Throwable t2) {
            ExceptionGuard.report(t2, AnrReportUploader.class);
        }
    }
    
    /**
     * Returns 0, treating the pair as equal, when the guard is disabled or compareTo throws, so
     * the sort still completes.
     */
    private static final int compareReports(final AnrReport anrReport, final AnrReport anrReport2) {
        if (ExceptionGuard.isDisabled(AnrReportUploader.class)) {
            return 0;
        }
        try {
            Intrinsics.checkNotNullExpressionValue((Object)anrReport2, "o2");
            return anrReport.compareTo(anrReport2);
        }
        catch (Throwable t) {
            ExceptionGuard.report(t, AnrReportUploader.class);
            return 0;
        }
    }
    
    private static final void onUploadResponse(final List list, final Response response) {
        if (ExceptionGuard.isDisabled(AnrReportUploader.class)) {
            return;
        }
        try {
            Intrinsics.checkNotNullParameter((Object)list, "$validReports");
            Intrinsics.checkNotNullParameter((Object)response, "response");
            // getBoolean throws JSONException when success is missing or is not a boolean; that
            // exception is swallowed here and nothing is deleted.
            try {
                // Reports are deleted only when there is no error and the JSON body says success
                // is true. A null body, false or an error leaves them on disk for a later send.
                if (response.getError() == null) {
                    final JSONObject jsonObject = response.getJsonObject();
                    if (Intrinsics.areEqual(jsonObject == null ? null : Boolean.valueOf(jsonObject.getBoolean("success")), Boolean.TRUE)) {
                        final Iterator<AnrReport> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().delete();
                        }
                    }
                }
            }
            catch (JSONException ex) {}
        }
        catch (Throwable t) {
            ExceptionGuard.report(t, AnrReportUploader.class);
        }
    }
}
