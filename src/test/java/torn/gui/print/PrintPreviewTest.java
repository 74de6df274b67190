/*
 * Tests the print preview frame and asynchronous printing with two test doubles. Pages is a
 * document of numbered pages that records each page index it prints. ScratchJob prints into a
 * small image and pauses between pages, so a cancel can land mid-job. The first test drives zoom,
 * page navigation, multi-page view and closing through the frame's buttons and menu. The second
 * runs PrintUtils.printAsynchronously, watches its progress dialog, and uses Swing.Messages to
 * capture message dialogs; teardown puts back the default global message dialog style.
 */
package torn.gui.print;

import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Test;

import torn.gui.Swing;
import torn.gui.customize.DefaultMessageDialogStyle;
import torn.gui.customize.MessageDialogStyle;

public class PrintPreviewTest {

    /** A caller's document of numbered pages; records the pages printed. */
    static class Pages implements PrintableDocument, Printable {
        /**
         * Number of pages; print answers NO_SUCH_PAGE for any index at or past it.
         */
        final int count;
        /**
         * Page indexes as Integers in the order printed; tests compare its toString or look for
         * one index.
         */
        final List printed = new ArrayList();

        Pages(int count) { this.count = count; }

        public void paginate(PageFormat format) {}

        public int getPageCount() { return count; }

        public Printable getPrintable() { return this; }

        public int print(Graphics g, PageFormat format, int page) {
            // Indexes are zero-based, so with count 3 the index 3 is the first missing page, which
            // ends a print loop.
            if (page >= count) return NO_SUCH_PAGE;
            printed.add(new Integer(page));
            // Draws a one-based label at 72,72, one inch in at 72 units per inch.
            g.drawString("Page " + (page + 1), 72, 72);
            return PAGE_EXISTS;
        }
    }

    @After
    public void close() throws Exception {
        MessageDialogStyle.setGlobalInstance(new DefaultMessageDialogStyle());
        Swing.disposeAll();
    }

    @Test
    public void previewPagesZoomAndNavigate() throws Exception {
        final Pages pages = new Pages(3);
        final PrintPreviewFrame frame = (PrintPreviewFrame) Swing.call(new Callable() {
            public Object call() {
                PrintPreviewFrame f = new PrintPreviewFrame();
                f.setSize(500, 400);
                f.show();
                return f;
            }
        });
        final JComponent root = frame.getRootPane();
        // Four zoom-in presses on a frame with no document reach 400%, where the zoom-in button
        // turns disabled; the title shows the ratio even without a document.
        for (int i = 0; i < 4; i++) Swing.press(root, "Make the page larger");
        assertEquals("Print preview [400%]", frame.getTitle());
        final AbstractButton zoomIn = Swing.button(root, "Make the page larger");
        assertFalse(zoomIn.isEnabled());
        Swing.run(new Runnable() {
            public void run() {
                frame.setDocument("Report", pages);
            }
        });
        // Setting a document resets the zoom to 100% and adds the document's name to the title.
        assertEquals("Print preview - Report [100%]", frame.getTitle());
        assertTrue(zoomIn.isEnabled());
        // On the first page the previous-page button is disabled.
        assertFalse(Swing.button(root, "Go to the previous page").isEnabled());
        Swing.press(root, "Go to the next page");
        Swing.press(root, "Go to the last page");
        // On the last page the next-page button is disabled.
        assertFalse(Swing.button(root, "Go to the next page").isEnabled());
        Swing.press(root, "Make the page smaller");
        // One step smaller from 100% gives 75%.
        assertEquals("Print preview - Report [75%]", frame.getTitle());
        Thread.sleep(200);
        Swing.flush();
        // The pause and flush let painting of the last page, index 2, call print.
        assertTrue(pages.printed.contains(new Integer(2)));

        Swing.run(new Runnable() {
            public void run() {
                frame.setMultiPageView(true);
                JViewport viewport = (JViewport) Swing.find(root, JViewport.class);
                JComponent pane = (JComponent) viewport.getView();
                // Sizing the pane to its preferred size gives the viewport room to scroll to a
                // page.
                pane.setSize(pane.getPreferredSize());
                Swing.button(root, "Go to the first page").doClick();
                Swing.button(root, "Go to the last page").doClick();
                java.awt.Insets insets = pane.getInsets();
                int width = pane.getPreferredSize().width - insets.left - insets.right;
                // Multi-page view lays the 3 pages in a row with 10-pixel gaps, so width = 3 ×
                // pageWidth + 2 × 10; for example, pages 200 wide give 620.
                int pageWidth = (width - 2 * 10) / 3;
                assertEquals(3 * pageWidth + 2 * 10, width);
                // The last page, index 2, starts after two pages and two gaps, so the view scrolls
                // to insets.left + 2 × (pageWidth + 10).
                assertEquals(insets.left + 2 * (pageWidth + 10), viewport.getViewPosition().x);
            }
        });
        Swing.run(new Runnable() {
            // Item 3 of the first menu hides the frame; show brings it back.
            public void run() { frame.getJMenuBar().getMenu(0).getItem(3).doClick(); }
        });
        assertFalse(frame.isShowing());
        Swing.run(new Runnable() {
            public void run() { frame.show(); }
        });
        assertTrue(frame.isShowing());
    }

    /** A printer job that prints the pages of its printable into a scratch image. */
    static class ScratchJob extends PrinterJob {
        /**
         * Set by either setPrintable overload; any page format passed in is ignored.
         */
        Printable printable;
        /**
         * Set by cancel and checked before each further page, so a cancel stops the loop after the
         * current page.
         */
        boolean cancelled;

        public void setPrintable(Printable p) { printable = p; }
        public void setPrintable(Printable p, PageFormat f) { printable = p; }
        public void setPageable(Pageable p) {}
        /**
         * Accepts every dialog at once, so nothing waits for a user.
         */
        public boolean printDialog() { return true; }
        public PageFormat pageDialog(PageFormat f) { return f; }
        public PageFormat defaultPage(PageFormat f) { return f; }
        public PageFormat validatePage(PageFormat f) { return f; }
        public void setCopies(int copies) {}
        public int getCopies() { return 1; }
        public String getUserName() { return "test"; }
        public void setJobName(String name) {}
        public String getJobName() { return "test"; }
        public void cancel() { cancelled = true; }
        public boolean isCancelled() { return cancelled; }

        public void print() throws java.awt.print.PrinterException {
            Graphics g = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
            // Prints from page 0 until print answers NO_SUCH_PAGE or the job is cancelled,
            // sleeping 300 ms between pages; for 2 pages, indexes 0 and 1 print and index 2 ends
            // the loop.
            for (int page = 0; printable.print(g, new PageFormat(), page) == Printable.PAGE_EXISTS && !cancelled; page++)
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            // A cancelled job ends with PrinterAbortException.
            if (cancelled) throw new java.awt.print.PrinterAbortException("cancelled");
        }
    }

    @Test
    public void asynchronousPrintingShowsADialogUntilDone() throws Exception {
        // Records shown message dialogs in messages.shown, so the test can check that none
        // appeared.
        Swing.Messages messages = Swing.Messages.install();
        final JFrame owner = (JFrame) Swing.call(new Callable() {
            public Object call() {
                JFrame f = new JFrame();
                f.setVisible(true);
                return f;
            }
        });
        Pages pages = new Pages(2);
        final ScratchJob job = new ScratchJob();
        job.setPrintable(pages);
        Swing.run(new Runnable() {
            // The first job runs with a null owner.
            public void run() { PrintUtils.printAsynchronously(null, job); }
        });
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        assertEquals("Printing", dialog.getTitle());
        // The progress dialog stays displayable until the job ends; this waits up to 2 seconds
        // (100 × 20 ms).
        for (int i = 0; i < 100 && dialog.isDisplayable(); i++) Thread.sleep(20);
        // Both pages of the 2-page document printed, in order.
        assertEquals("[0, 1]", pages.printed.toString());
        // A job that succeeds shows no message.
        assertTrue(messages.shown.isEmpty());

        final ScratchJob cancelled = new ScratchJob();
        cancelled.setPrintable(new Pages(5));
        Swing.run(new Runnable() {
            public void run() { PrintUtils.printAsynchronously(owner, cancelled); }
        });
        final JDialog second = (JDialog) Swing.window(JDialog.class);
        // The 5-page job is still running when Cancel is pressed, so the press reaches the job's
        // cancel mid-run.
        Swing.press(second.getRootPane(), "Cancel");
        for (int i = 0; i < 100 && second.isDisplayable(); i++) Thread.sleep(20);
        assertTrue(cancelled.isCancelled());
        // The abort that follows the cancel shows no message either.
        assertEquals("[]", messages.shown.toString());
    }
}
