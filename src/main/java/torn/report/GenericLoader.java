/*
 * Builds a report generator from a class name on first request, then caches it. The constructor
 * prepares a factory. The first call to get creates the generator through it and turns factory
 * failures into ReportLoadingException.
 */
package torn.report;

import torn.dynamic.Dynamic;
import torn.dynamic.DynamicInvocationException;
import torn.dynamic.Factory;

/**
   Универсальный загрузчик отчета.
   
 */
public class GenericLoader implements ReportLoader {

   /** Генератор отчета*/
   private ReportGenerator generator;

   private Factory factory;
   
   /**
      Конструктор принимает имя класса генератора отчета.
    */
   public GenericLoader(String className) {
      factory = Dynamic.factory(className, ReportGenerator.class);
   }

   /**
      Попытка загрузить, создать генератор отчета.
    */
   private ReportGenerator load() throws ReportLoadingException {      
      try {
         return (ReportGenerator)factory.createObject();
      } catch(DynamicInvocationException e) {
         throw new ReportLoadingException(e.getMessage(), e.getNestedException());
      }
   }

   /**
      Возвращает генератор отчета.
    */
   public ReportGenerator get() throws ReportLoadingException {
      if(generator == null) {
         // If load throws, generator stays null and the factory is kept, so a later get retries.
         generator = load();
         factory = null;
      }
      return generator;
   }
}
