/*
 * Immutable holder that pairs a crash report with the name and path it is listed under.
 */
package crashreport;

public class ReportEntry
{
    public final CrashReport report;
    public final String name;
    public final String path;
    
    public ReportEntry(final String name, final String path, final CrashReport report) {
        this.name = name;
        this.path = path;
        this.report = report;
    }
}
