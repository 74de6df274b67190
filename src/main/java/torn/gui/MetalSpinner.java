/*
 * Paints a spin button split along its anti-diagonal into an up half (top-left) and a down half
 * (bottom-right), in Metal colors. The mouse handler records where a press began and where it was
 * dragged; updatePressedState turns these points into the upPressed/downPressed flags. Those flags
 * drive painting and, through getAction, the inherited auto-repeater. Releasing while a half is
 * pressed fires that half's action once, and dragging out of the half cancels it.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import torn.delegate.Getter;
import torn.util.ResourceManager;

final class MetalSpinner extends Spinner {
    
    /**
     * Shared by all instances; the grayed copies below are built lazily on the first disabled
     * paint.
     */
    private static final Icon
        upIcon = ResourceManager.getIcon("spinner/up.gif"),
        downIcon = ResourceManager.getIcon("spinner/down.gif");
    private static Icon
        upIconGrayed = null,
        downIconGrayed = null;
    /**
     * Read from UIManager once when the class loads, so a later look-and-feel change does not
     * reach them.
     */
    private static final Color
        backgroundColor = UIManager.getColor("Button.background"),
        selectColor = UIManager.getColor("Button.select");
    private final Action
        upAction,
        downAction;
    /**
     * Scratch vertex arrays shared by all instances and refilled on each paint of a pressed half.
     */
    private static final int[]
        x = new int[3],
        y = new int[3];
    private boolean
        enabled = true;
    /**
     * mousePressedAt is null while no press is in progress; mouseDraggedTo stays null until the
     * first drag after a press.
     */
    private Point
        mousePressedAt = null,
        mouseDraggedTo = null;
    private boolean
        upPressed = false,
        downPressed = false;
    
    public MetalSpinner(JComponent parent, Action upAction, Action downAction) {
        super();
        this.upAction = upAction;
        this.downAction = downAction;
        // The auto-repeater gets a getter that reports the action of the currently pressed half,
        // or null when neither half is pressed.
        autoRepeater.install(this, new Getter() {
            public Object get() {
                return getAction();
            }
        });

        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }
    
    private Action getAction() {
        if (upPressed) {
            return upAction;
        }
        else if (downPressed) {
            return downAction;
        }
        else {
            return null;
        }
    }
    
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        // The pressed half is filled as a triangle in the select color, matching the region that
        // the hit test uses.
        if (upPressed) {
            g.setColor(selectColor);
            x[0] = 0;
            x[1] = 0;
            x[2] = width - 1;
            y[0] = 0;
            y[1] = height - 1;
            y[2] = 0;
            g.fillPolygon(x, y, 3);
        }
        else if (downPressed) {
            g.setColor(selectColor);
            x[0] = width - 1;
            x[1] = 0; 
            x[2] = width - 1;
            y[0] = height - 1;
            y[1] = height - 1;
            y[2] = 0;
            g.fillPolygon(x, y, 3);
        }
        if (enabled) {
            // Each icon is centred in a quarter of the area, inset by 2 pixels: for 20x20 the up
            // icon gets an 8x8 box at (2,2) and the down icon an 8x8 box at (10,10).
            paintCentrally(g, upIcon, 2, 2, width / 2 - 2, height / 2 - 2);
            paintCentrally(g, downIcon, width / 2, height / 2, width / 2 - 2, height / 2 - 2);
        }
        else {
            if (upIconGrayed == null) 
                upIconGrayed = GUIUtils.createDisabledIcon((ImageIcon)upIcon);
            if (downIconGrayed == null)
                downIconGrayed = GUIUtils.createDisabledIcon((ImageIcon)downIcon);
            paintCentrally(g, upIconGrayed, 2, 2, width / 2 - 2, height / 2 - 2);
            paintCentrally(g, downIconGrayed, width / 2, height / 2, width / 2 - 2, height / 2 - 2);
        }
        drawBorder(g, width, height);
    }

    private void drawBorder(Graphics g, int width, int height) {
        // draw first triangle
        g.setColor(MetalLookAndFeel.getControlDarkShadow());
        // Each half is outlined in dark shadow and then in highlight one pixel inside it; short
        // control-colored lines then repaint pixels near the two corners that the halves share.
        drawTriangle(g, 0, 0, 0, height - 2, width - 2, 0);
        g.setColor(MetalLookAndFeel.getControlHighlight());
        drawTriangle(g, 1, 1, 1, height - 2, width - 2, 1);
        g.setColor(MetalLookAndFeel.getControl());
        g.drawLine(0, height - 1, 1, height - 3);
        g.drawLine(width - 1, 0, width - 3, 1);
        // draw second triangle
        g.setColor(MetalLookAndFeel.getControlDarkShadow());
        drawTriangle(g, width - 2, height - 2, width - 2, 1, 1, height - 2);
        g.setColor(MetalLookAndFeel.getControlHighlight());
        drawTriangle(g, width - 1, height - 1, width - 1, 1, 1, height - 1);
        g.setColor(MetalLookAndFeel.getControl());
        g.drawLine(0, height - 1, 2, height - 2);
        g.drawLine(width - 1, 0, width - 2, 2);
        // if pressed draw inner border
        if (upPressed) {
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawLine(1, 1, 1, height - 2);
            g.drawLine(1, 1, width - 2, 1);
        }
        else if (downPressed) {
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawLine(width - 1, 1, 1, height - 1);
        }
    }

    private void paintCentrally(Graphics g, Icon icon, int left, int top, int areaWidth, int areaHeight) {
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        // Integer division centres the icon: a 6-pixel icon in an 8-pixel box at left 2 lands at
        // 3. An icon larger than its box gets a negative offset and spills out of it.
        icon.paintIcon(this, g, left + (areaWidth - iconWidth) / 2, top + (areaHeight - iconHeight) / 2);
    }

    private static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
    }
    
    /**
     * Repaints only on a real change; this flag, not the component's own state, gates painting and
     * presses.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            repaint();
        }
    }
    
    private void updatePressedState() {
        boolean newUpPressed = false;
        boolean newDownPressed = false;
        if (mousePressedAt != null) {
            // left arrow is on same position as upArrow
            // right down arrow is rotated by 180 deg
            int height = getHeight();
            if (mouseDraggedTo != null) {
                if (contains(mouseDraggedTo)) {
                    // x < height - y puts a point above the line from (0,height) to (height,0).
                    // With height 20, (5,5) gives up and (15,15) gives down, while (10,10) on the
                    // line gives neither. When dragging, the press point and the current point
                    // must fall in the same half inside the component, otherwise no half is
                    // pressed.
                    if (mousePressedAt.x < height - mousePressedAt.y && mouseDraggedTo.x < height - mouseDraggedTo.y) {
                        newUpPressed = true;
                    }
                    else if (mousePressedAt.x > height - mousePressedAt.y && mouseDraggedTo.x > height - mouseDraggedTo.y) {
                        newDownPressed = true;
                    }
                }
            }
            else {
                if (mousePressedAt.x < height - mousePressedAt.y) {
                    newUpPressed = true;
                }
                else if (mousePressedAt.x > height - mousePressedAt.y) {
                    newDownPressed = true;
                }
            }
        }
        // Repaints only when a flag actually flipped, so drags within the same half cause no
        // repaint.
        if (newUpPressed != upPressed || newDownPressed != downPressed) {
            // states has changed
            upPressed = newUpPressed;
            downPressed = newDownPressed;
            repaint();
        }
    }
    
    private void fireActionEvent(Action action) {
        // Every step is delivered as an ActionEvent with id ACTION_FIRST and command "PRESSED".
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "PRESSED"));
    }

    class MouseHandler implements MouseListener, MouseMotionListener {
        
        public void mouseClicked(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {
            if (!enabled) return; // a disabled spinner takes no press, so it never steps
            mousePressedAt = e.getPoint();
            mouseDraggedTo = null;
            updatePressedState();
        }

        /**
         * The points are cleared first, so updatePressedState drops both flags; a half that was
         * still pressed just before this fires its action once.
         */
        public void mouseReleased(MouseEvent e) {
            mousePressedAt = null;
            mouseDraggedTo = null;
            boolean wasUpPressed = upPressed;
            boolean wasDownPressed = downPressed;
            updatePressedState();
            if (wasUpPressed && !upPressed) {
                fireActionEvent(upAction);
            }
            if (wasDownPressed && !downPressed) {
                fireActionEvent(downAction);
            }
        }

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        /**
         * Each drag re-runs the hit test, so moving off the half releases it visually and stops
         * the auto-repeat getter from returning its action.
         */
        public void mouseDragged(MouseEvent e) {
            mouseDraggedTo = e.getPoint();
            updatePressedState();
        }  

        public void mouseMoved(MouseEvent e) {}
    }
}
