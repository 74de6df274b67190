package torn.report;

import java.applet.Applet;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

/**
   Менеджер вывода отчетов.

 */
public class ReportManager {

   /** Принтер отчетов*/
   private static ReportTarget reportTarget = null;

   /** Распечатка отчета*/
   public static void print(Report report) throws IOException {
      // Throws NullPointerException if no target has been set.
      reportTarget.print(report);
   }

   /** Установление итогового способа вывода отчетов*/
   public static void setTarget(ReportTarget target) {
      reportTarget = target;
   }

   /**
      Установление принтера отчетов через апплет. Отчет сохраняется во
      временный HTML-файл и открывается в новом окне браузера.
    */
   public static void setTarget(final Applet applet) {
      reportTarget = new ReportTarget() {

         public void print(Report report) throws IOException {
            // A fresh temporary file for each print, removed when the JVM exits.
            File file = File.createTempFile("_HDrep",".html");
            file.deleteOnExit();

            // Writes in the report's own encoding so the bytes agree with the charset declared by
            // open.
            FileOutputStream stream = new FileOutputStream(file);
            try {
               Writer fileWriter = new OutputStreamWriter(stream, report.getEncoding());
               BufferedWriter writer = new BufferedWriter(fileWriter, 4048);
            
               writer.write(report.getContent());
               // Closing the buffered writer flushes the content before the browser is asked to show
               // the file.
               writer.close();
               fileWriter.close();
            } finally {
               // Also closes the file when the encoding or the write fails.
               stream.close();
            }

            URL url = file.toURL();
            // Opens the report in a new browser window through the applet context.
            applet.getAppletContext().showDocument(url, "_blank");
         }
      };
   }
}
