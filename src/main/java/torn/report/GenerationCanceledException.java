/*
 * Subtype of ReportGenerationException, so handlers catching that type also catch this one.
 */
package torn.report;

public class GenerationCanceledException extends ReportGenerationException {

   public GenerationCanceledException() {
   }

   public GenerationCanceledException(String message) {
      super(message);
   }
}
