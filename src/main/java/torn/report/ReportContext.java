package torn.report;

/**
 * Hands report parameters to a ReportGenerator.
 */
public interface ReportContext {

    public Object getParameterValue(Object key, boolean required) throws ReportGenerationException;
}
