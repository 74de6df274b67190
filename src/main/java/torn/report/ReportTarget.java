package torn.report;

import java.io.IOException;

/**
 * Where ReportManager prints reports.
 */
public interface ReportTarget {

    public void print(Report report) throws IOException;
}
