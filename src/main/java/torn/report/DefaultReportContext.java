/*
 * Keeps report parameters in a map and looks them up by key, optionally insisting that they exist.
 */
package torn.report;

import java.util.HashMap;

public class DefaultReportContext extends HashMap implements ReportContext {

   public Object getParameterValue(Object key, boolean required)
         throws ReportGenerationException 
   {
      Object retValue = get(key);

      // A key stored with a null value fails here too.
      if (required && retValue == null) {
         throw new ReportGenerationException(
            "Requested parameter does not exist : " + key);
      }
      return retValue;
   }
}
