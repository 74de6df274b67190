package torn.report;

import java.io.IOException;

/**
   Отчет. Контейнер содержимого и набор методов для построения контейнера.
   
 */
public class Report {

   /** Текст, в виде которого представляется отчет*/
   private final StringBuffer content = new StringBuffer(1024);

   /**
    * Shared by all reports created afterwards; existing reports keep the encoding they were built
    * with.
    */
   private static String defaultEncoding = "UTF-8";

   /** Кодировка в которой сохраняется отчет.*/
   private String encoding = defaultEncoding;

   /** Дополнительное содержание отчета, которое выводится так, как есть, минуя HTML*/
   private Object extraContent;
   
   /** Открытие отчета с указанием заголовка*/
   public void open(String title) {
      content.append("<html>");
      content.append("<head>");
      // The charset written here is the encoding at open time, so setEncoding must be called
      // before open to match the saved file.
      content.append("<meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"" + encoding + "\">");
      // The title is inserted as is, without escaping HTML characters.
      content.append("<title>" + title + "</title>");
      content.append("</head>");
      content.append("<body>");
      content.append("<h2 align=\"center\">" + title + "</h2>");
   }
   
   /** Запись строки без завершающего слэш-н*/
   public void write(String s) {
      // Text is appended raw; callers must supply valid HTML themselves.
      content.append(s);
   }
   
   /** Запись строки с завершающим слэш-н*/
   public void writeln(String s) {
      content.append(s).append('\n');
   }

   /** Запись завершающего слэш-н*/
   public void writeln() {
      content.append('\n');
   }

   /** Плашка h1*/
   public void h1(String s) {
      content.append("<h1>").append(s).append("</h1>");
   }

   /** Плашка h2*/
   public void h2(String s) {
      content.append("<h2>").append(s).append("</h2>");
   }

   /** Плашка h3*/
   public void h3(String s) {
      content.append("<h3>").append(s).append("</h3>");
   }

   public void td(String s) {
      // Emits only the cell; the enclosing table and row tags are the caller's job.
      content.append("<td>").append(s).append("</td>");
   }
   
   /** Закрытие отчета*/
   public void close() {
      content.append("</body>");
      content.append("</html>");
   }

   /** Возвращает содержимое отчета в виде строки и представлении HTML*/
   public String getContent() {
      return content.toString();
   }

   /** Распечатка отчета, посредством стандартного принтера отчетов в Torn.*/
   public void print() throws IOException  {
      // Uses whatever target ReportManager holds; a target must be set before printing.
      ReportManager.print(this);
   }

   public static void setDefaultEncoding(String defaultEncoding) {
      Report.defaultEncoding = defaultEncoding;
   }

   public static String getDefaultEncoding() {
      return Report.defaultEncoding;
   }

   /** Задает кодировку, в которой сохраняется отчет.*/
   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   /** Возвращает кодировку, в которой сохраняется отчет.*/
   public String getEncoding() {
      return encoding;
   }
   
   /**
      Дополнительное содержание отчета, которое выводится так, как есть, минуя HTML.
    */
   public Object getExtraContent() {
      return extraContent;
   }
     
   /**
      Дополнительное содержание отчета, которое выводится так, как есть, минуя HTML.
    */
   public void setExtraContent(Object extraContent) {
      this.extraContent = extraContent;
   }
}
