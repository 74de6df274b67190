package torn.report;

/**
 * Builds a Report from the parameters of its context.
 */
public interface ReportGenerator {

    public Report generate(ReportContext context) throws ReportGenerationException;
}
