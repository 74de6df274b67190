/*
 * Puts a text field in a panel that selects the first item of a Searchable whose string form
 * contains the typed text, updating the selection as the user types. Every document change calls
 * textChanged, which upper-cases the text when matching ignores case. It then either starts a
 * fresh iterator or keeps the running one when the new text contains the previous text. search
 * advances that iterator until an item matches and calls select on it. oldText, currentSearch and
 * currentItem hold the running search and are cleared together by cancelCurrentSearch, which runs
 * on focus loss, when the items run out, and on a new searchable.
 */
package torn.util.search;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IncrementalSearchPanel extends JComponent {
    private Searchable searchable;
    private boolean caseSensitive;

    private final JTextField textField = new JTextField();
    private String oldText = null;
    private SearchableIterator currentSearch = null;
    private String currentItem = null;

    public IncrementalSearchPanel(Searchable searchable) {
        this(searchable, false);
    }

    public IncrementalSearchPanel(Searchable searchable, boolean caseSensitive) {
        this.searchable = searchable;
        this.caseSensitive = caseSensitive;

        setLayout(new BorderLayout()); //takes the text field's sizes
        add(textField);

        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent event) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent event) {
                textChanged();
            }
        });

        textField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
            }

            // Clearing the field fires textChanged again, which returns early on the empty text,
            // so no new search starts.
            public void focusLost(FocusEvent event) {
                cancelCurrentSearch();
                textField.setText("");
            }
        });
    }

    /**
     * The field covers the whole panel, so the panel shows nothing but the field.
     */
    public void doLayout() {
        textField.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setSearchable(Searchable searchable) {
        this.searchable = searchable;
        cancelCurrentSearch();
    }

    public Searchable getSearchable() {
        return searchable;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public String getText(String text) {
        return textField.getText();
    }

    private void textChanged() {
        String text = textField.getText();
        if (!caseSensitive) {
            text = text.toUpperCase();
        }

        // Empty text leaves oldText as it was, so the next typed text restarts the search only if
        // it no longer contains oldText.
        if (text.length() == 0) {
            return;
        }

        // Text that still contains the previous text continues the running search
        if (oldText == null || text.indexOf(oldText) == -1) {
            // Example: oldText "AB" and text "ABC" keep the iterator in place, while backspacing
            // to "A" fails the containment test and starts again from a new iterator.
            cancelCurrentSearch();
            currentSearch = searchable.iterator(true);
            oldText = text;
            search(text);
        } else {
            oldText = text;
            search(text);
        }
    }

    /**
     * The current item is tested before advancing, so extending the text keeps the selection while
     * that item still matches; running out of items cancels the search, so the next change starts
     * over.
     */
    private void search(String text) {
        if (currentItem != null && currentItem.indexOf(text) != -1) {
            currentSearch.select();
            return;
        }

        while (true) {
            if (!currentSearch.hasNext()) {
                cancelCurrentSearch();
                return;
            }
            Object next = currentSearch.next();
            // A null element becomes the empty string, which contains no nonempty text and is
            // skipped.
            currentItem = (next == null) ? "" : next.toString();
            if (!caseSensitive) {
                currentItem = currentItem.toUpperCase();
            }
            if (currentItem.indexOf(text) != -1) {
                currentSearch.select();
                return;
            }
        }
    }

    public void cancelCurrentSearch() {
        oldText = null;
        currentSearch = null;
        currentItem = null;
    }
}
