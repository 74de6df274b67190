package torn.gui.print;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.TornFrame;
import torn.util.CollectionUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 *<code>PrintPreviewFrame</code> is a frame that displays contents of
 *a {@link torn.gui.print.PrintableDocument PrintableDocument}.
 */

public class PrintPreviewFrame	extends TornFrame {
	
    // RESC: return a bundle
    private final static ResourceBundle bundle = ResourceBundle.getBundle(
        "torn/text/print");
    
    
    // RESC: keystroke to issue key event: CTRL-S, CTRL-A, ESCAPE, CTRL-P,
    // PAGE_UP, PAGE_DOWN, END, HOME, CTRL-MINUS, CTRL-PLUS
    private final static KeyStroke
            CTRL_S = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
            CTRL_A = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
            ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            CTRL_P = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK),
            PAGE_UP = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
            PAGE_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
            END = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
            HOME = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0);
    private final static KeyStroke
            CTRL_MINUS = KeyStroke.getKeyStroke(
                KeyEvent.VK_MINUS, InputEvent.CTRL_MASK),
            CTRL_PLUS = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK);
    
    
    // RESC: action: view type
    private final Action action_viewType =
            new ExtendedAction(bundle.getString("multiPageAction.name")) { public void actionPerformed(ActionEvent e) {
        setMultiPageView(!multiPage);
    }};
    
    // RESC: action: close
    private final Action action_close =
            new GenericAction(
                bundle.getString("closeAction.name"),
                new Property("ShortDescription",
                bundle.getString("closeAction.hint")),
                new Property("SmallIcon", ResourceManager.getIcon("print/close.gif")),
                new Property("AcceleratorKey", ESCAPE),
                new MethodInvocation(this, "close"));
    
    // RESC: action: print
    private final Action action_print =
            new ExtendedAction(
                bundle.getString("printAction.name"),
                new Property("ShortDescription",
                bundle.getString("printAction.hint")),
                new Property("SmallIcon", ResourceManager.getIcon("print/print.gif")),
                new Property("AcceleratorKey", CTRL_P)
                ) { public void actionPerformed(ActionEvent e) { attemptPrintDocument(); }};
    
    // RESC: action: page setup
    private final Action action_pageSetup =
            new ExtendedAction(
                bundle.getString("pageSetupAction.name"),
                new Property("ShortDescription",
                bundle.getString("pageSetupAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/page-setup.gif"))
                ) { public void actionPerformed(ActionEvent e) { attemptPageSetup(); }};
    
    // RESC: action: next page
    private final Action action_nextPage =
            new ExtendedAction(
                bundle.getString("nextPageAction.name"),
                new Property("ShortDescription",
                bundle.getString("nextPageAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/page-next.gif")),
                new Property("AcceleratorKey", PAGE_DOWN)
                ) { public void actionPerformed(ActionEvent e) { setPage(pageIndex+1); }};
    
    // RESC: action: previous page
    private final Action action_previousPage =
            new ExtendedAction(
                bundle.getString("previousPageAction.name"),
                new Property("ShortDescription",
                bundle.getString("previousPageAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/page-previous.gif")),
                new Property("AcceleratorKey", PAGE_UP)
                ) { public void actionPerformed(ActionEvent e) { setPage(pageIndex-1); }};
    
    // RESC: action: last page
    private final Action action_lastPage =
            new ExtendedAction(
                bundle.getString("lastPageAction.name"),
                new Property("ShortDescription",
                bundle.getString("lastPageAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/page-last.gif")),
                new Property("AcceleratorKey", END)
                ) { public void actionPerformed(ActionEvent e) { setPage(maxPageIndex); }};
    
    // RESC: action: first page
    private final Action action_firstPage =
            new ExtendedAction(
                bundle.getString("firstPageAction.name"),
                new Property("ShortDescription",
                bundle.getString("firstPageAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/page-first.gif")),
                new Property("AcceleratorKey", HOME)
                ) { public void actionPerformed(ActionEvent e) { setPage(0); }};
    
    // RESC: action: zoomOut
    private final Action action_zoomOut =
            new ExtendedAction(
                bundle.getString("zoomOutAction.name"),
                new Property("ShortDescription",
                bundle.getString("zoomOutAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/zoom-out.gif")),
                new Property("AcceleratorKey", CTRL_MINUS)
                ) { public void actionPerformed(ActionEvent e) { zoomOut(); }};
    
    // RESC: action: zoomIn
    private final Action action_zoomIn =
            new ExtendedAction(
                bundle.getString("zoomInAction.name"),
                new Property("ShortDescription",
                bundle.getString("zoomInAction.hint")),
                new Property("SmallIcon",
                ResourceManager.getIcon("print/zoom-in.gif")),
                new Property("AcceleratorKey", CTRL_PLUS)
                ) { public void actionPerformed(ActionEvent e) { zoomIn(); }};
    
    
    /**
     * Specifies whether to display a multi-page view of the document. If this
     * property is <code>false</code>, only one page is displayed and users
     * can change pages using toolbar buttons.
     *
     * @see #setMultiPageView(boolean)
     */
    boolean multiPage = false;
    
    
    /**
     * Page format for the printer job.
     *
     * @see #attemptPageSetup()
     */
    private PageFormat pageFormat;
    
    /**
     * Printer job for this frame.
     */
    private PrinterJob printerJob;
    
    /**
     * Printable document which is currently being previewed. Equal to
     * <code>null</code> if no documnet can be displayed at the moment.
     *
     * @see #setDocument(String, PrintableDocument)
     */
    private PrintableDocument document;
    
    
    /**
     * Name of the printable document which is currently being previewed.
     * Equal to <code>null</code> if no documnet can be displayed at the moment.
     *
     * @see #setDocument(String, PrintableDocument)
     */
    private String documentName = null;
    
    
    /**
     * Specifies the index of a page currently being displayed. Note that
     * page indeces in Java printing framework are zero based. The field
     * should be modified only via the {@link #setPage(int)} method which
     * will update the enablement status of navigation actions.
     *
     * @see #setPage(int)
     */
    int pageIndex = 0;
    
    /**
     * Specifies the maximum value of {@link #pageIndex} or the index of
     * page that can be displayed. Equal to the page count minus one.
     *
     * @see #pageIndex
     * @see #pageFormat
     */
    int maxPageIndex = 0;
    
    
    // page size from the current page format, before scaling
    private int unscaled_pageWidth, unscaled_pageHeight;
    
    
    /**
     * Pane responsible for displaying the printable document in the page viewer
     * and reflecting the current zoom level.
     */
    private final PreviewPane previewPane;
    
    
    /**
     * <code>JScrollPane</code> instance that displays document's preview pane.
     */
    private final JScrollPane previewScroller;
    
    
    /**
     * Viewport that hosts the <code>previewPane</code>.
     */
    private final JViewport viewport = new JViewport();
    
    
    /**
     * Zoom percentage rates for successive zoom steps.
     *
     * @see #setZoomIndex(int)
     */
    private final static double[] zoomFactors = {
        0.25, 0.50, 0.75, 1.00, 1.50, 2.00, 3.00, 4.00 };
    
    
    /**
     * Default zoome level index. It is index of 100% or normal level.
     *
     * @see #zoomFactors
     */
    private final static int DEFAULT_ZOOM_INDEX = 3;
    
    
    /**
     * Current zoom level index. Should be adjusted only via the
     * {@link #setZoomIndex(int)} method that enables the zoom buttons on the
     * toolbar as needed.
     *
     * @see #setZoomFactor(double)
     */
    private int zoomIndex = DEFAULT_ZOOM_INDEX;
    
    
    /**
     * Defines gap between two adjacent pages in the multi-page view.
     */
    private int gap = 10;
    
    
    /**
     * Base window title; never <code>null</code>.
     *
     * @see #PrintPreviewFrame(String, Action[])
     */
    private final String frameTitle;
    
    
    /**
     * Creates a print preview frame with default title and no user actions.
     *
     * @see #PrintPreviewFrame(String, Action[])
     */
    public PrintPreviewFrame() { this(null, null); }
    
    /**
     * Creates a print preview frame with the specified title and no user
     * actions.
     *
     * @see #PrintPreviewFrame(String, Action[])
     */
    public PrintPreviewFrame(String title) { this(title, null); }
    
    /**
     * Creates a modeless print preview frame with the specified title and
     * custom user actions added to the toolbar at very end.
     */
    public PrintPreviewFrame(String title, Action[] actions) {
        // The real title is set later by updateTitle, which is called from show and setDocument.
        super("");
        frameTitle = (title == null ?
            bundle.getString("previewFrame.title") :
            title);
        
        // customize frame appearance
        setIconImage(ResourceManager.getIcon("print/print16.gif").getImage());
        
        // create and set menu bar
        setJMenuBar(createMenuBar());
        
        // create and set the tool bar
        setToolBar(createToolBar(actions));

        // The printer job and default page format must exist before the preview pane is built,
        // because the pane's constructor calls updateScale.
        this.printerJob = PrinterJob.getPrinterJob();
        this.pageFormat = printerJob.defaultPage();
        
        // The pane is created before the scroller, which installs it as the viewport view.
        previewPane = new PreviewPane(this);
        previewScroller = createPreviewScroller();
        
        // set the content pane
        setContentPane(previewScroller);
    }
    
    
    /**
     * Toggle the <code>scrollMode</code> property of the document view
     * viewport between <code>BLIT_SCROLL_MODE</code> and
     * <code>BACKINGSTORE_SCROLL_MODE</code>. The blit scroll mode is used
     * by default.
     */
    public void setUseBackingStore(boolean use) {
        previewScroller.getViewport().setScrollMode(use ?
            JViewport.BACKINGSTORE_SCROLL_MODE :
            JViewport.BLIT_SCROLL_MODE);
    }
    
    
    /**
     * Creates and returns the scroll pane which content can be dragged to
     * pan document.
     */
    private JScrollPane createPreviewScroller() {
        // create mouse motion and adapters that will perform scrolling
        MouseHandler mouseHandler = new MouseHandler();
        
        previewPane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        viewport.addMouseMotionListener(mouseHandler);
        viewport.addMouseListener(mouseHandler);
        viewport.setView(previewPane);
        // Blit mode is the default; setUseBackingStore can switch it.
        viewport.setScrollMode(JViewport.BLIT_SCROLL_MODE);
        
        // create the scroller itself
        JScrollPane scroller = new JScrollPane();
        scroller.setViewport(viewport);
        scroller.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The vertical bar is always shown so the viewport width does not jump when the page
        // height crosses the viewport height.
        scroller.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        return scroller;
    }
    
    
    /**
     * Setups a new the potentially printable document for this print
     * frame. The input argument can be <code>null</code> then the page
     * drawing surface will be cleaned up.
     *
     * @param name  an optional name for the input document.
     */
    public void setDocument(String name, PrintableDocument src) {
        if (src == null) {
            this.document = null;
            this.documentName = null;
            this.maxPageIndex = 0;
        }
        else {
            this.document = src;
            // Pagination must happen before the page count is read below, because the count
            // depends on the current page format.
            document.paginate(pageFormat);
            
            unscaled_pageWidth = (int)pageFormat.getWidth();
            unscaled_pageHeight = (int)pageFormat.getHeight();
            
            // refresh the maximum page index that will be used to monitor the
            // enablement of the page navigation actions. Note that since the
            // page indeces in Java framework are zero-based, the count is
            // decreased by one, then
            this.maxPageIndex = document.getPageCount() - 1;
            // A paginated document must have at least one page; a count of zero or less is
            // rejected so maxPageIndex never falls below 0.
            if (maxPageIndex < 0)
                throw new RuntimeException("pageCount = "+(this.maxPageIndex+1));
            
            
            // set the name for the document, then reset the zoom factor, which updates the
            // frame title and the zoom actions, and the current document page.
            this.documentName = name;
            setZoomIndex(DEFAULT_ZOOM_INDEX);
            // Set to -1 so the setPage(0) below does not return early on its "page == pageIndex"
            // check; without it the navigation actions would keep the enablement of the previous
            // document.
            this.pageIndex = -1;
            setPage(0);
        }
        
        // always update the current scale. This also adjusts the scrollers
        // for newly layed out page of given size
        this.previewPane.updateScale();
        this.previewPane.revalidate();
        this.previewPane.repaint();
    }

    
    /**
     * Displays standard java page setup dialog and stores the new
     * pageFormat.
     */
    protected void attemptPageSetup() {
        if (document != null) {
            // Display the page format dialog and store the format if the user
            // has changed it
            PageFormat format =	printerJob.pageDialog(pageFormat);
            // The dialog returns the same PageFormat object when the user cancels, so an identity
            // comparison detects an unchanged format.
            if (pageFormat != format) {
                this.pageFormat = format;
                unscaled_pageWidth = (int)pageFormat.getWidth();
                unscaled_pageHeight = (int)pageFormat.getHeight();
                
                // update the maximum page index as well as view sizes
                document.paginate(format);
                int pageCount = document.getPageCount();
                if (pageCount <= 0)
                    throw new RuntimeException(
                        "pageCount = "+pageCount);
                
                // The current page is clamped only when the page count changed, keeping pageIndex
                // within 0..maxPageIndex after repagination. The navigation action enablement is
                // not refreshed here.
                if (pageCount != maxPageIndex+1) {
                    this.maxPageIndex = pageCount - 1;
                    if (pageIndex > maxPageIndex) pageIndex = maxPageIndex;
                }
                
                this.previewPane.updateScale();
                this.previewPane.revalidate();
                this.previewPane.repaint();
            }
        }
    }

    /**
     * Shows the print dialog and prints the current document if the user
     * confirms it.
     */
    protected void attemptPrintDocument() {
        if (document != null) {
            // set self as the document provider for the given printer job and
            // only print if the user happens to agree
	    printerJob.setPrintable(document.getPrintable(), pageFormat);
            if (printerJob.printDialog()) printDocument();
        }
    }
    
    
    /** 
     * Internal method that starts printing procedure asynchronously.
     */
    protected void printDocument() {
	PrintUtils.printAsynchronously(this, printerJob);
    }
    
    /**
     * Displays the specified page from the current document in the page
     * view area. Adjusts the enablement statuses for each page traversal
     * action.
     */
    protected void setPage(int page) {
        // Out-of-range requests are ignored, so next on the last page or previous on the first is
        // a no-op. The same page is also ignored, which skips redundant repaints.
        if (page < 0 || page == pageIndex || page > maxPageIndex) return;
        this.pageIndex = page;
        
        // disable or enable the page navigator actions
        action_nextPage.setEnabled(page != maxPageIndex);
        action_lastPage.setEnabled(page != maxPageIndex);
        action_firstPage.setEnabled(page != 0);
        action_previousPage.setEnabled(page != 0);
        
        // repaint the preview pane and scroll to
        if (multiPage) {
            // In multi-page view each page slot spans the scaled page width plus the gap, after
            // the pane's left inset, as the pane paints it.
            viewport.setViewPosition(new Point(
                previewPane.getInsets().left + this.pageIndex*(previewPane.scaled_pageWidth+gap),
                0));
        }
        this.previewPane.revalidate();
        this.previewPane.repaint();
    }
    
    /**
     * Selects the text used to designate multiple page view action
     * depending on whether the single page view mode is selected or not.
     *
     * @param multiPageMode  boolean flag that specifies actual requested
     *        view type: multi-page(<code>true</code>) or single-page view
     *        (<code>false</code>)
     */
    public void setMultiPageView(boolean multiPageMode) {
        if (this.multiPage == multiPageMode) return;
        
        // update the field and refresh the preview pane to display new state    
        this.multiPage = multiPageMode;
        
        // The toggle action's label names the view that selecting it will switch to.
        action_viewType.putValue("Name", bundle.getString(
            multiPage ? "singlePageAction.name" : "multiPageAction.name"));
        
        this.previewPane.revalidate();
        this.previewPane.repaint();
    }
    
    /**
     * Returns whether this print frame is currently set to display all the
     * pages of a document record or just one page at a time.
     *
     * @see #setMultiPageView(boolean)
     */
    public boolean isMultiPageView() { return multiPage; }
    
    
    private JMenuBar createMenuBar() {
        return GUIUtils.createMenuBar(new Object[]
        {new Object[] { bundle.getString("menuPrint.name"),
            action_pageSetup,
            action_print,
            "-",
            action_close },
        
        new Object[] { bundle.getString("menuView.name"),
            action_firstPage,
            action_previousPage,
            action_nextPage,
            action_lastPage,
            "-",
            action_zoomIn,
            action_zoomOut,
            "-",
            action_viewType }});
    }
    
    
    private JToolBar createToolBar(Action[] addActions) {
        Object[] actions = {
            action_pageSetup,
            action_print,
            "-",
            action_firstPage,
            action_previousPage,
            action_nextPage,
            action_lastPage,
            "-",
            action_zoomIn,
            action_zoomOut };
        // User actions follow a separator at the end of the toolbar.
        return GUIUtils.createToolBar((addActions == null ?
            actions :
            CollectionUtils.join(actions, new Object[] { "-" }, addActions)));
    }
    
    
    /**
     * Update the frame title to reflect current percentage zoom level
     * and optionally the current document name.
     */
    private void updateTitle() {
        // The title combines the base title, an optional " - name" suffix and the zoom in whole
        // percent. For example, zoom index 4 gives "[150%]".
        super.setTitle(frameTitle+
            (documentName == null ? "" : " - " + documentName)+" "+
            "["+(int)(zoomFactors[zoomIndex]*100)+"%]");
    }
    
    
    /**
     * In addition to standard behaviour the method assures that frame's
     * title is up to date.
     */
    public void show() {
        // The title is refreshed first, so a frame shown before any document is set still includes
        // the zoom level.
        updateTitle();
        super.show();
    }
    
    public void close() {
        // Clearing the document makes the pane paint a blank background if it is painted again.
        this.document = null;
        this.documentName = null;
        
        super.close();
    }
    
    
    /**
     * Changes the zoom factor for this frame to the predefined value that
     * is nearest to the absolute value of the supplied parameter and
     * returns the actual zoom factor set in response to the method call.
     * Zoom factor can range from 0.25 (25%) to 4.0 (400%).
     *
     * @return actual new zoom factor
     * @param newFactor new zoom factor for this frame.
     * @see #zoomFactors
     * @see #zoomOut()
     * @see #zoomIn()
     */
    public double setZoomFactor(double newFactor) {
        // Negative input is mirrored, so -2.0 selects 200%.
        if (newFactor < 0)
            newFactor *= -1;
        // Searching from the largest factor down, with a strict improvement test, means a tie
        // between two factors picks the larger one. For example, 0.625 is equally far from 0.50
        // and 0.75 and resolves to 0.75.
        int bestNewZoomIndex = -1;
        double bestNewZoomError = -1;
        for (int i = zoomFactors.length-1; i >= 0; i--) {
            final double zoomError = Math.abs(zoomFactors[i] - newFactor);
            if (bestNewZoomError != -1 && bestNewZoomError <= zoomError)
                continue;
            bestNewZoomIndex = i;
            bestNewZoomError = zoomError;
        }
        
        setZoomIndex(bestNewZoomIndex);
        return zoomFactors[bestNewZoomIndex];
    }
    
    protected void zoomIn() { setZoomIndex(zoomIndex+1); }
    protected void zoomOut() { setZoomIndex(zoomIndex-1); }
    
    
    private void setZoomIndex(final int newZoomIndex) {
        // Indices outside zoomFactors are ignored, so zooming past 25% or 400% does nothing.
        if (newZoomIndex < 0 || newZoomIndex > zoomFactors.length-1) return;
        this.zoomIndex = newZoomIndex;
        
        this.previewPane.updateScale();
        this.previewPane.revalidate();
        this.previewPane.repaint();
        
        // Zoom buttons are disabled at either end of the zoom table.
        action_zoomOut.setEnabled(zoomIndex > 0);
        action_zoomIn.setEnabled(zoomIndex < zoomFactors.length-1);
        
        updateTitle();
    }
    
    
    
    
    /**
     * Mouse handler that distinguishes between a click and grag or panning
     * actions.
     */
    private final class MouseHandler
    implements MouseListener, MouseMotionListener {
        private boolean canDrag = false;
        private boolean isLeftButtonPressed = false;
        
        private Point originalMousePos;
        private Point originalViewPos;
        
        public void mouseDragged(MouseEvent e) {
            if (!(canDrag && isLeftButtonPressed)) return;
            
            final Point currentMousePos = e.getPoint();
            final Dimension viewDims =
                PrintPreviewFrame.this.viewport.getSize();
            // The pane extent is capped by its maximum size so panning cannot reach past the area
            // the pane will actually occupy.
            final Dimension viewMaxBounds = min(
                PrintPreviewFrame.this.previewPane.getSize(),
                PrintPreviewFrame.this.previewPane.getMaximumSize());
            // The new view position moves opposite to the mouse motion, so content follows the
            // cursor. It is then clamped to 0..(pane extent − viewport extent) on each axis.
            final Point scrollingAmount =
                new Point(originalViewPos.x-(currentMousePos.x-originalMousePos.x),
                originalViewPos.y-(currentMousePos.y-originalMousePos.y));
            scrollingAmount.x = Math.min(
                scrollingAmount.x,
                viewMaxBounds.width-viewDims.width);
            scrollingAmount.x = Math.max(scrollingAmount.x, 0);
            scrollingAmount.y = Math.min(
                scrollingAmount.y,
                viewMaxBounds.height-viewDims.height);
            scrollingAmount.y = Math.max(scrollingAmount.y, 0);
            PrintPreviewFrame.this.viewport.setViewPosition(scrollingAmount);
            
            // update the grag-condition information: whether we must continue
            // dragging contents of the viewport
            canDrag = canDrag(currentMousePos);
            
            PrintPreviewFrame.this.setCursor(canDrag ?
                DRAG_CURSOR : DEFAULT_CURSOR);
        }
        
        public void mouseMoved(MouseEvent e) {
            // Each plain move records the anchor point and view position that the next drag
            // measures from.
            canDrag = canDrag(originalMousePos = e.getPoint());
            originalViewPos = PrintPreviewFrame.this.viewport.getViewPosition();
            PrintPreviewFrame.this.setCursor(canDrag ?
                HOVER_CURSOR : DEFAULT_CURSOR);
        }
        
        // true if the pane is larger than the viewport and the point lies on it
        private boolean canDrag(final Point mousePoint) {
            if (mousePoint == null) return false;
            final Point canvasPosition =
                PrintPreviewFrame.this.previewPane.getLocation();
            final Dimension viewportDims =
                PrintPreviewFrame.this.viewport.getSize();
            final Dimension canvasDims =
                PrintPreviewFrame.this.previewPane.getSize();
            // When the whole pane fits in the viewport there is nothing to pan.
            if (canvasDims.width <= viewportDims.width &&
            canvasDims.height <= viewportDims.height)
                return false;
            
            final Rectangle canvasBounds = new Rectangle(
                canvasPosition,
                min(canvasDims, PrintPreviewFrame.this.previewPane.getMaximumSize()));
            return canvasBounds.contains(mousePoint);
        }
        
        
        // implementation of MouseListener interface
        public void mouseClicked(MouseEvent e) { }
        
        public void mousePressed(MouseEvent e) {
            // A press arms dragging only when the cursor was over a draggable pane and the left
            // button is used.
            if (canDrag && SwingUtilities.isLeftMouseButton(e)) {
                isLeftButtonPressed = true;
                PrintPreviewFrame.this.setCursor(DRAG_CURSOR);
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if (canDrag && isLeftButtonPressed &&
            SwingUtilities.isLeftMouseButton(e)) {
                isLeftButtonPressed = false;
                PrintPreviewFrame.this.setCursor(HOVER_CURSOR);
            }
        }
        
        public void mouseEntered(MouseEvent e) { }
        
        public void mouseExited(MouseEvent e) {
            PrintPreviewFrame.this.setCursor(DEFAULT_CURSOR);
        }
    }
    
    private static final Cursor DEFAULT_CURSOR =
        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor HOVER_CURSOR =
        ResourceManager.getCursor("HAND");
    private static final Cursor DRAG_CURSOR =
        ResourceManager.getCursor("HAND-DRAG");
    
    /**
     * Takes the smaller width and the smaller height separately, so the result can combine
     * dimensions from both arguments.
     */
    private static Dimension min(Dimension d1, Dimension d2) {
        return new Dimension(Math.min(d1.width, d2.width),
        Math.min(d1.height, d2.height));
    }
    
    
    /**
     * Inner class of the print preview frame that is responsible for drawing
     * the pages of the printable document at the current zoom level.
     */
    private static class PreviewPane extends JComponent implements Scrollable {
        private final int screenResolution;
        private double scale;
        private AffineTransform scaleTransform;
        private int scaled_pageWidth, scaled_pageHeight;
        private final PrintPreviewFrame frame;

        
        PreviewPane(PrintPreviewFrame frame) {
            this.frame = frame;
            final int screenResolution =
                getToolkit().getScreenResolution();
            // A reported resolution of 120 dpi is treated as 96, so a large-font screen setting
            // does not enlarge the preview beyond the usual 96-dpi size.
            this.screenResolution =
                (screenResolution == 120 ? 96 : screenResolution);
            setOpaque(true);
            
            // update the scaling information. This rehreshes scaleTransform,
            // zoom factor and scaled_pageWidth, scaled_pageHeight values so
            // that they correspond to current zoom level
            updateScale();
        }
        
        
        // Suppresses default layout behavior
        public void doLayout() { }
        
        /**
         * Paints the current page, or all visible pages in the multi-page
         * view, on the given graphics context.
         */
        public void paint(Graphics g) {
            // paint some blank area if no document is selected
            if (frame.document == null) {
                g.setColor(getBackground());
                Rectangle bnd = g.getClipBounds();
                g.fillRect(bnd.x, bnd.y, bnd.width, bnd.height);
                return;
            }
            
            // optimize painting using clipRect: paint the white page itself
            // only if it is contained inside of a clip rectangle, surrounding
            // blank areas if only a part of page margin had been damaged.
            final Insets insets = this.getInsets();
            final Rectangle clipRect = g.getClipBounds();
            // Background is filled only when the clip does not fully contain the page rectangle.
            // The four fills cover the strips above, left of, below and right of the first page.
            if (!clipRect.contains(insets.left, insets.top,
            scaled_pageWidth, scaled_pageHeight)) {
                g.setColor(getBackground());
                g.fillRect(clipRect.x, 0, clipRect.width, insets.top);
                g.fillRect(0, clipRect.y, insets.left, clipRect.height);
                g.fillRect(
                    clipRect.x,
                    scaled_pageHeight+insets.top,
                    clipRect.width,
                    getHeight()-(scaled_pageHeight+insets.top));
                g.fillRect(
                    scaled_pageWidth+insets.left,
                    clipRect.y,
                    getWidth()-(scaled_pageWidth+insets.left),
                    clipRect.height);
                
                // In multi-page mode the gaps between pages are also filled, so stale content
                // between pages is cleared.
                if (frame.multiPage) {
                    for (int pageIndex = 1, x = scaled_pageWidth+frame.gap;
                    pageIndex <= frame.maxPageIndex;
                    pageIndex++, x += scaled_pageWidth+frame.gap)
                        g.fillRect(
                            x,
                            insets.top,
                            frame.gap,
                            getHeight()-(insets.top+insets.bottom));
                }
            }
            
            try {
                // The page count is read before any page is printed; its result is not used here.
                frame.document.getPageCount();
                
                // if multi-paging is selected, then display all pages in a
                // single draw operation, else display only the selected page
                if (frame.multiPage) {
                    // Integer division maps clip x-coordinates to page slots of width
                    // scaled_pageWidth+gap. For example, with 816-pixel pages and gap 10, a clip
                    // starting at x=900 begins at slot 1. The last index may exceed maxPageIndex
                    // when the clip reaches past the final page.
                    int firstPageIndex = clipRect.x/(scaled_pageWidth+frame.gap);
                    int lastPageIndex =
                        (clipRect.x+clipRect.width)/(scaled_pageWidth+frame.gap);
                    
                    for (int pageIndex = firstPageIndex, x = firstPageIndex*(scaled_pageWidth+frame.gap);
                    pageIndex <= lastPageIndex;
                    pageIndex++, x += scaled_pageWidth+frame.gap) {
                        Graphics pageGraphics = g.create(
                            x+insets.left,
                            insets.top,
                            scaled_pageWidth,
                            scaled_pageHeight);
                        if (scaleTransform != null)
                            ((Graphics2D)pageGraphics).transform(scaleTransform);
                        
                        frame.document.getPrintable().print(
                            pageGraphics,
                            frame.pageFormat,
                            pageIndex);
                        pageGraphics.dispose();
                    }
                }
                else {
                    Graphics pageGraphics = g.create(
                        insets.left,
                        insets.top,
                        scaled_pageWidth,
                        scaled_pageHeight);
                    
                    if (scaleTransform != null)
                        ((Graphics2D)pageGraphics).transform(scaleTransform);
                    frame.document.getPrintable().print(
                        pageGraphics,
                        frame.pageFormat,
                        frame.pageIndex);
                    pageGraphics.dispose();
                }
            }
            catch (PrinterException ignore) { }
        }
        
        /**
         * Overriden to keep this component from shrinking below its
         * preferred size.
         */
        public Dimension getMinimumSize() { return getPreferredSize(); }
        
        /**
         * Overriden to suggest a size wide enough for all pages side by side
         * and high enough for one page.
         */
        public Dimension getPreferredSize() {
            final Insets insets = this.getInsets();
            // The width allows every page side by side with the gaps between them; the height
            // allows a single page.
            return new Dimension(
                scaled_pageWidth*(frame.maxPageIndex+1)+frame.gap*frame.maxPageIndex+insets.left+insets.right,
                scaled_pageHeight+insets.top+insets.bottom);
        }
        
        /**
         * Computes the scale and scale transform based on zoom factor and
         * physical and screen properties of the computer system. Note the
         * current value of the zoom factor is required in order for this call
         * to properly update the scale.
         */
        public void updateScale() {
            // Converts points to screen pixels: the page format is in 1/72 inch, so at 100% zoom
            // and 96 dpi the scale is 1.0 × 96/72 ≈ 1.333, and a 612-point wide page is drawn 816
            // pixels wide.
            scale = zoomFactors[frame.zoomIndex]*(double)screenResolution/72.0;
            // The transform is left null only when the scale is exactly 1.0; callers must check
            // for null before applying it.
            scaleTransform = (scale == 1.0 ?
                null :
                AffineTransform.getScaleInstance(scale, scale));
            scaled_pageWidth = (int)(frame.unscaled_pageWidth*scale);
            scaled_pageHeight= (int)(frame.unscaled_pageHeight*scale);
        }
        
        
        
        // implementation of the Scrollable interface
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }
        
        public int getScrollableBlockIncrement(Rectangle vr,
        int o, int d) {
            // Both orientations scroll by 20 pixels per block.
            return (o == SwingConstants.VERTICAL ?
                20 :
                20);
        }
        
        public int getScrollableUnitIncrement(Rectangle vr,
        int o, int d) {
            // Unit and block scrolling use the same 20-pixel step.
            return getScrollableBlockIncrement(vr, o, d);
        }
        
        
        /**
         * The pane keeps its own size rather than stretching to the viewport, so scroll bars
         * appear when it is larger.
         */
        public boolean getScrollableTracksViewportHeight() { return false; }
        public boolean getScrollableTracksViewportWidth() { return false; }
    }
}
