/*
 * Common view of a stored crash report, either a single Java report file or a native report
 * directory.
 */
package crashreport;

import java.io.File;
import java.util.Map;

public interface CrashReport
{
    Map getCustomData();
    
    File[] getFiles();
    
    String getUserId();
    
    String getIdentifier();
    
    ReportType getType();
    
    File getFile();
    
    void remove();

    public enum ReportType
    {
        JAVA, NATIVE
    }
}
