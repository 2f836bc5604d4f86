/*
 * Crash report backed by a single file. The file name serves as the user id and, without its
 * extension, as the identifier; custom data is copied on construction.
 */
package crashreport;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class JavaReport implements CrashReport
{
    private final Map customData;
    private final File[] files;
    private final File file;
    
    public JavaReport(final File file) {
        this(file, Collections.emptyMap());
    }
    
    public JavaReport(final File file, final Map customData) {
        this.file = file;
        this.files = new File[] { this.file };
        // Copied, so later changes to the caller's map do not reach this report; getCustomData
        // returns a read-only view of the copy.
        this.customData = new HashMap<>(customData);
    }
    
    @Override
    public Map getCustomData() {
        return Collections.unmodifiableMap(this.customData);
    }
    
    @Override
    public File[] getFiles() {
        return this.files;
    }
    
    @Override
    public String getUserId() {
        return this.getFile().getName();
    }
    
    @Override
    public String getIdentifier() {
        final String userId = this.getUserId();
        // 46 is the '.' character, so crash_1.json gives crash_1 and a.b.c gives a.b. A name with
        // no dot makes substring throw.
        return userId.substring(0, userId.lastIndexOf(46));
    }
    
    @Override
    public ReportType getType() {
        return ReportType.JAVA;
    }
    
    @Override
    public File getFile() {
        return this.file;
    }
    
    @Override
    public void remove() {
        Logger.getInstance().log("Removing report at " + this.file.getPath());
        this.file.delete();
    }
}
