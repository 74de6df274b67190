package torn.gui.frame;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A frame with a tool bar above its content pane; close hides it, so it can be shown again.
 */
public class TornFrame extends JFrame {

    private final JPanel frameContent = new JPanel(new BorderLayout());
    private JToolBar toolBar;
    private Container content;

    public TornFrame(String title) {
        super(title);
        super.setContentPane(frameContent);
    }

    public void setToolBar(JToolBar toolBar) {
        if (this.toolBar != null) frameContent.remove(this.toolBar);
        this.toolBar = toolBar;
        if (toolBar != null) frameContent.add(toolBar, BorderLayout.NORTH);
        frameContent.revalidate();
    }

    /**
     * The content goes below the tool bar.
     */
    public void setContentPane(Container content) {
        if (this.content != null) frameContent.remove(this.content);
        this.content = content;
        frameContent.add(content, BorderLayout.CENTER);
        frameContent.revalidate();
    }

    public void close() {
        setVisible(false);
    }
}
