/*
 * Checked exception for report loading failures, with its own nested-cause field; GenericLoader
 * wraps factory errors in it.
 */
package torn.report;

/**
   Исключение, связянное с проблемой загрузки отчета.
 */
public class ReportLoadingException extends Exception {
   
   private Throwable nested;

   public ReportLoadingException() {
   }

   public ReportLoadingException(String message) {
      super(message);
   }

   /**
    * Leaves the message null; the cause is reachable only through getNestedException.
    */
   public ReportLoadingException(Throwable nested) {
      this.nested = nested;
   }

   public ReportLoadingException(String message, Throwable nested) {
      super(message);
      this.nested = nested;
   }

   public Throwable getNestedException() {
      return nested;
   }
}
