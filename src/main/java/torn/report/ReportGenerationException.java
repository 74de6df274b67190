/*
 * Checked exception for report generation that keeps its cause in its own field, read through
 * getNestedException rather than getCause.
 */
package torn.report;

/**
   Исключение, которое может возникнуть при формировании отчета.
 */
public class ReportGenerationException extends Exception {

   private Throwable nested;

   public ReportGenerationException() {
   }

   public ReportGenerationException(String message) {
      super(message);
   }

   public ReportGenerationException(Throwable nested) {
      // The message stays null here; only the nested throwable is stored.
      this.nested = nested;
   }

   public ReportGenerationException(String message, Throwable nested) {
      super(message);
      this.nested = nested;
   }

   public Throwable getNestedException() {
      return nested;
   }
}
