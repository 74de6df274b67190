package torn.plug;

import java.util.Collection;

/**
 * Common interface for writing data by field key; the counterpart of DataSource.
 */
public interface DataTarget {

   /**
      The keys of the fields that can be set.
    */
   public Collection getFields();

   public void setField(Object fieldID, Object value);
}
