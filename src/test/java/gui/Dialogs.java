package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the modal dialog that the code under test opened and answers it, so that no
 * test blocks on a dialog. Call it from the test thread, never from the event dispatch thread.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Waits up to ten seconds for a showing dialog that holds a component of the given type.
     */
    public static <T extends Component> T find(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = windows.length - 1; i >= 0; i--) {
                if (windows[i] instanceof Dialog && windows[i].isShowing()) {
                    T found = child(windows[i], type, c -> true);
                    if (found != null) {
                        return found;
                    }
                }
            }
            sleep(50);
        }
        throw new AssertionError("No dialog with a " + type.getSimpleName() + " was shown");
    }

    /**
     * Closes the next option pane with the given value (e.g. JOptionPane.YES_OPTION) and returns
     * its message as text, once the event thread has run what follows the dialog. An input dialog
     * returns inputValue when inputValue is not null.
     */
    public static String answer(Object value, Object inputValue) {
        JOptionPane pane = find(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> {
            if (inputValue != null) {
                pane.setInputValue(inputValue);
            }
            pane.setValue(value);
        });
        // The event thread runs the code after the closed dialog before this empty event.
        onEdt(() -> { });
        return message;
    }

    public static void onEdt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new AssertionError(ex);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The first component of the given type under root (root included) that passes the test.
     */
    public static <T extends Component> T child(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = child(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
