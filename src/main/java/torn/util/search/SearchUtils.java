/*
 * Adapts a JList and a JTree to Searchable, each iterator walking the widget's model once and
 * selecting and scrolling to the element that next last returned. The list iterator visits the
 * indices in circular order from the selection or from index 0, stepping up when forward is true
 * and down otherwise. The tree iterator follows a pre-order walk from the selection or the root,
 * forward or backward, and stops at the end instead of wrapping. select needs at least one prior
 * next call, and next throws NoSuchElementException once hasNext is false.
 */
package torn.util.search;

import java.awt.Rectangle;
import java.util.NoSuchElementException;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SearchUtils {
    public static Searchable searchable(final JList list, final boolean startAtSelection) {
        return new Searchable() {
            public SearchableIterator iterator(final boolean forward) {
                return new SearchableIterator() {
                    // The size is read once at creation; hasNext compares the count of returned
                    // elements with it, so each index is returned once.
                    int size = list.getModel().getSize();
                    int next = firstIndex();
                    int iterated = 0;

                    // With no selection getSelectedIndex gives -1, so the walk starts at index 0.
                    int firstIndex() {
                        if (startAtSelection) {
                            int startIndex = list.getSelectedIndex();
                            return startIndex == -1 ? 0 : startIndex;
                        } else {
                            return 0;
                        }
                    }

                    // Example: with size 5, forward from 4 gives (4+1)%5 = 0 and backward from 0
                    // gives (0-1+5)%5 = 4; the -1 for an empty list is never used because hasNext
                    // is then false.
                    int nextIndex(int index) {
                        if (size == 0) {
                            return -1;
                        } else {
                            return forward ? (index + 1) % size :
                                    (index - 1 + size) % size;
                        }
                    }

                    // Undoes one nextIndex step, which recovers the index next just returned,
                    // since next has already moved past it.
                    int previousIndex(int index) {
                        if (size == 0) {
                            return -1;
                        } else {
                            return forward ? (index - 1 + size) % size :
                                    (index + 1) % size;
                        }
                    }

                    public boolean hasNext() {
                        return iterated < size;
                    }

                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        Object result = list.getModel().getElementAt(next);
                        next = nextIndex(next);
                        iterated++;
                        return result;
                    }

                    public void select() {
                        if (iterated == 0) {
                            throw new RuntimeException("Cannot select without calling next");
                        }
                        // Example: forward over 5 items, the element at 4 was returned and next is
                        // 0, so previousIndex(0) gives 4.
                        int index = previousIndex(next);
                        list.setSelectedIndex(index);
                        list.ensureIndexIsVisible(index);
                    }
                };
            }
        };
    }

    public static Searchable searchable(final JTree tree, final boolean startAtSelection) {
        return new Searchable() {
            public SearchableIterator iterator(final boolean forward) {
                return new SearchableIterator() {
                    final TreeModel model = tree.getModel();
                    TreePath current = null;
                    // current stays null until the first next call, which is how select detects a
                    // missing next.
                    TreePath next = firstPath();

                    // Uses the selection path when asked to and one exists, otherwise a path
                    // holding only the root.
                    TreePath firstPath() {
                        return startAtSelection ?
                                tree.getSelectionPath() == null ?
                                        new TreePath(model.getRoot()) : tree.getSelectionPath() :
                                new TreePath(model.getRoot());
                    }

                    // Depth-first pre-order step: descend to child number child, or climb to the
                    // parent and move to the following sibling. Returns null after the last node
                    // below the root. The walk does not wrap, so starting at a selection skips
                    // nodes before it.
                    TreePath nextPath(TreePath path, int child) {
                        Object node = path.getLastPathComponent();
                        if (model.isLeaf(node) || child >= model.getChildCount(node)) {
                            if (path.getPathCount() == 1) {
                                return null;
                            } else {
                                TreePath parentPath = path.getParentPath();
                                // The node's index in its parent plus one names the following
                                // sibling; if that is past the last child, the recursion climbs
                                // another level. Example: the last of three children gives index
                                // 3, which fails the child count test at the parent.
                                return nextPath(parentPath, model.getIndexOfChild(parentPath.getLastPathComponent(), node) + 1);
                            }
                        } else {
                            return path.pathByAddingChild(model.getChild(node, child));
                        }
                    }

                    TreePath nextPath(TreePath path) {
                        // Starting at child 0 enters the first child, so each node is followed by
                        // its whole subtree before its siblings.
                        return nextPath(path, 0);
                    }

                    // The pre-order step backward: the last node below the previous sibling, or the
                    // parent. Returns null after the root.
                    TreePath previousPath(TreePath path) {
                        if (path.getPathCount() == 1) {
                            return null;
                        }
                        TreePath parentPath = path.getParentPath();
                        int index = model.getIndexOfChild(parentPath.getLastPathComponent(), path.getLastPathComponent());
                        if (index == 0) {
                            return parentPath;
                        }
                        path = parentPath.pathByAddingChild(model.getChild(parentPath.getLastPathComponent(), index - 1));
                        // Descends repeatedly through the last child until reaching a childless
                        // node, the last node in pre-order under the previous sibling.
                        for (Object node = path.getLastPathComponent(); !model.isLeaf(node) && model.getChildCount(node) > 0; node = path.getLastPathComponent()) {
                            path = path.pathByAddingChild(model.getChild(node, model.getChildCount(node) - 1));
                        }
                        return path;
                    }

                    public boolean hasNext() {
                        return next != null;
                    }

                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        current = next;
                        // The following path is found eagerly, so hasNext only checks it for null.
                        next = forward ? nextPath(current) : previousPath(current);
                        return current.getLastPathComponent();
                    }

                    public void select() {
                        if (current == null) {
                            throw new RuntimeException("Cannot select without calling next");
                        }
                        tree.setSelectionPath(current);
                        // JTree gives null bounds for a path it does not show, and scrolling is
                        // skipped then.
                        Rectangle r = tree.getPathBounds(current);
                        if (r != null) {
                            tree.scrollRectToVisible(r);
                        }
                    }
                };
            }
        };
    }
}
