package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** Test helper: runs code on the event thread and plays a user's mouse and keys. */
public class Swing {

    public static Object call(final Callable code) throws Exception {
        final Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = code.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        if (result[1] instanceof Exception) throw (Exception) result[1];
        if (result[1] instanceof Error) throw (Error) result[1];
        return result[0];
    }

    public static void run(final Runnable code) throws Exception {
        call(new Callable() {
            public Object call() {
                code.run();
                return null;
            }
        });
    }

    /** Runs code later on the event thread; the returned array receives its result or exception. */
    public static Object[] later(final Callable code) {
        final Object[] result = {"pending"};
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    result[0] = code.call();
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        });
        return result;
    }

    /** Clicks, on the event thread, the button below the container with the text or tool tip. */
    public static void press(final Container root, final String text) throws Exception {
        run(new Runnable() {
            public void run() {
                button(root, text).doClick();
            }
        });
    }

    /** Waits until the event queue has run everything posted so far. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    public static void mouse(Component c, int id, int x, int y, int clicks) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    /** Press, release and click at a point of the component. */
    public static void click(Component c, int x, int y, int clicks) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, clicks);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, clicks);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, clicks);
    }

    public static void key(Component c, int keyCode) {
        key(c, keyCode, 0);
    }

    public static void key(Component c, int keyCode, int modifiers) {
        long now = System.currentTimeMillis();
        send(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
        send(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    public static void type(Component c, String text) {
        for (int i = 0; i < text.length(); i++)
            send(c, new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
    }

    /** Delivers a key event to the component itself, whatever has the focus. */
    private static void send(Component c, KeyEvent e) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(c, e);
    }

    /** Presses and releases a key as a user does, through java.awt.Robot to the focus owner. */
    public static void press(int keyCode) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        robot.waitForIdle();
        flush();
    }

    /** Types the text as a user does, through java.awt.Robot to the focus owner. */
    public static void typeKeys(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isUpperCase(ch)) new Robot().keyPress(KeyEvent.VK_SHIFT);
            press(KeyEvent.getExtendedKeyCodeForChar(ch));
            if (Character.isUpperCase(ch)) new Robot().keyRelease(KeyEvent.VK_SHIFT);
        }
    }

    /** Clicks as a user does, through java.awt.Robot, at a point of a showing component. */
    public static void robotClick(Component c, int x, int y, int clicks) throws Exception {
        Point p = c.getLocationOnScreen();
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(p.x + x, p.y + y);
        for (int i = 0; i < clicks; i++) {
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        }
        robot.waitForIdle();
        flush();
    }

    /** The first component of the class below the container, in depth-first order. */
    public static Component find(Container root, Class type) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (type.isInstance(c)) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The button below the container whose text or tool tip is the given one. */
    public static AbstractButton button(Container root, String text) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText())
                    || text.equals(((JComponent) c).getToolTipText()))) return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first component of the class in any showing window. */
    public static Component findShowing(Class type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            Component c = windows[i].isShowing() ? find(windows[i], type) : null;
            if (c != null && c.isShowing()) return c;
        }
        return null;
    }

    /** Shows the component in a frame and waits until the frame's own opening events are done. */
    public static Component show(final Component c) throws Exception {
        run(new Runnable() {
            public void run() {
                javax.swing.JFrame frame = new javax.swing.JFrame();
                frame.getContentPane().add(c);
                frame.pack();
                frame.setVisible(true);
            }
        });
        for (int i = 0; i < 100 && !c.isShowing(); i++) Thread.sleep(20);
        Thread.sleep(300);
        flush();
        return c;
    }

    /** The label below the container that shows the text, or null. */
    public static javax.swing.JLabel label(Container root, String text) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText())) return (javax.swing.JLabel) c;
            javax.swing.JLabel found = c instanceof Container ? label((Container) c, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Gives the component the keyboard focus and waits until it has it. */
    public static void focus(final Component c) throws Exception {
        run(new Runnable() {
            public void run() {
                c.requestFocus();
            }
        });
        waitForFocus(c);
    }

    /** Waits until the keyboard focus is in the component or below it, or fails. */
    public static void waitForFocus(Component c) throws Exception {
        for (int i = 0; i < 100; i++) {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (owner != null && SwingUtilities.isDescendingFrom(owner, c)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no focus for " + c);
    }

    /** Waits for a showing window of the class, or fails. */
    public static Window window(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (type.isInstance(windows[j]) && windows[j].isShowing()) return windows[j];
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getName());
    }

    public static void disposeAll() throws Exception {
        run(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) windows[i].dispose();
            }
        });
    }

    /** Records the messages shown through MessageDialogStyle instead of opening dialogs. */
    public static class Messages extends torn.gui.customize.MessageDialogStyle {
        public final java.util.List shown = new java.util.ArrayList();

        public static Messages install() {
            Messages messages = new Messages();
            setGlobalInstance(messages);
            return messages;
        }

        public void showErrorMessage(Component client, String message) { shown.add("error: " + message); }

        public void showInfoMessage(Component client, String message) { shown.add("info: " + message); }

        public void showWarningMessage(Component client, String message) { shown.add("warning: " + message); }

        public int showConfirmDialog(Component client, String message, String title, int optionType) { return 0; }

        public Object showInputDialog(Component client, String message, String title, Object[] options, Object initialValue) { return initialValue; }
    }
}
