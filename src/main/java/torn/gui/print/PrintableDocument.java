package torn.gui.print;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A document that PrintPreviewFrame shows and prints page by page.
 */
public interface PrintableDocument {

    /**
     * Lays the document out on pages of the given format.
     */
    public void paginate(PageFormat format);

    public int getPageCount();

    public Printable getPrintable();
}
