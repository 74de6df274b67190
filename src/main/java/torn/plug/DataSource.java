package torn.plug;

import java.util.Collection;

/**
   Общий интерфейс доступа к данным. 

 */
public interface DataSource {

   /**
      Возвращает данные по ключу поля.

    */
   public Object getField(Object fieldID);

   /**
      Перечисление всех ключей (имен) полей, которые базируются на интерфейсе.
      
    */
   public Collection getFields();
}
