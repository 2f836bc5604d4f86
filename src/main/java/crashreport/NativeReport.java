/*
 * Crash report backed by a directory. The directory name is the identifier and its contents are
 * the report files; it has no single file, user id or custom data, so those getters return null.
 */
package crashreport;

import java.io.File;
import java.util.Map;

import logging.Logger;

public class NativeReport implements CrashReport
{
    private final File directory;
    
    public NativeReport(final File directory) {
        this.directory = directory;
    }
    
    @Override
    public Map getCustomData() {
        return null;
    }
    
    @Override
    public File[] getFiles() {
        return this.directory.listFiles();
    }
    
    @Override
    public String getUserId() {
        return null;
    }
    
    @Override
    public String getIdentifier() {
        return this.directory.getName();
    }
    
    @Override
    public ReportType getType() {
        return ReportType.NATIVE;
    }
    
    @Override
    public File getFile() {
        return null;
    }
    
    @Override
    public void remove() {
        // Files are deleted one by one before the directory, because File.delete removes a
        // directory only once it is empty.
        final File[] files = this.getFiles();
        for (int length = files.length, i = 0; i < length; ++i) {
            final File file = files[i];
            Logger.getInstance().log("Removing native report file at " + file.getPath());
            file.delete();
        }
        Logger.getInstance().log("Removing native report directory at " + this.directory);
        this.directory.delete();
    }
}
