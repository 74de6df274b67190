package torn.report;

/**
 * Gives the ReportGenerator of a report.
 */
public interface ReportLoader {

    public ReportGenerator get() throws ReportLoadingException;
}
