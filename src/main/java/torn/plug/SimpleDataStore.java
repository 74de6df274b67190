package torn.plug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
   Простая реализация упаковщика данных. Самая что ни на есть простая: данные
   хранятся в памяти. Класс строится на HashMap и реализует интерфейс DataSource.

 */
public class SimpleDataStore extends HashMap implements DataSource {

   /** Ключи в ассоциативном массиве*/
   private Collection fields = null;

   /** Конструктор на базе другого дата-сорса*/
   public SimpleDataStore(DataSource data) {
      // Copies every field reported by the source once, at construction; later changes to the
      // source are not seen here.
      Iterator it = data.getFields().iterator();
      while(it.hasNext()) {
         Object key = it.next();
         put(key, data.getField(key));
      }
   }

   /** Список полей; неизменяемая копия ключей, создается при первом вызове*/
   public Collection getFields() {
      // The key list is cached on first call, so keys put into the map afterwards never appear in
      // it.
      if(fields == null)
         fields = Collections.unmodifiableCollection(new ArrayList(keySet()));
      return fields;
   }

   /** Значение поля по ключу*/
   public Object getField(Object fieldID) {
      Object value = get(fieldID);
      // A key stored with a null value returns null; only a key absent from the map throws.
      if(value == null && !containsKey(fieldID))
         throw new RuntimeException("No field with id : " + fieldID);
      return value;
   }
}
