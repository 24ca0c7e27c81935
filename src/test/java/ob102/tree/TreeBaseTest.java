/*
 * Builds a four-row tree (root, machine, share, folder) on a panel that records every event posted
 * to it. It then checks, through paint and mouse calls, that looking an item up by its data,
 * deleting items, drawing and double-clicking behave as expected. JUnit creates a new instance for
 * each test, so each test starts from the tree the constructor builds. The tests paint before they
 * read lineCount or item bounds.
 */
package ob102.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TreeBaseTest {

    Vector posted = new Vector();
    /**
     * Overriding handleEvent lets the tests see what the tree posts to its parent.
     */
    Panel parent = new Panel() {
        public boolean handleEvent(Event e) {
            posted.addElement(e);
            return true;
        }
    };
    TreeCtrl tree = new TreeCtrl("root", 3, 3, parent);
    TreeItem root = tree.getRootItem();
    TreeItem machine = new TreeItem("machine", 4, 4);
    TreeItem share = new TreeItem("share", 5, 5);
    TreeItem folder = new TreeItem("folder", 1, 2);
    Object folderData = new Object();

    TreeBaseTest() {
        // Fills indices 1 to 5 because the items use images 3, 4, 5, 1 and 2.
        for (int i = 1; i <= 5; i++)
            tree.setImageList(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), i);
        root.addItem(machine);
        machine.addItem(share);
        share.addItem(folder);
        folder.setData(folderData);
        tree.resize(300, 300);
    }

    void paint() {
        Graphics g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        g.setClip(0, 0, 300, 300);
        tree.paint(g);
    }

    @Test
    void findObjectFindsAtAnyDepthAndNullForOthers() {
        assertSame(folder, root.findObject(folderData));
        assertNull(root.findObject(new Object()));
    }

    @Test
    void deleteItemAndRemoveAllTakeItemsOutOfWhatIsDrawn() {
        paint();
        // Root, machine, share and folder give four rows. Three remain once folder is deleted, and
        // only root's row remains after removeAll.
        assertEquals(4, tree.lineCount);
        tree.deleteItem(folder);
        paint();
        assertEquals(3, tree.lineCount);
        assertNull(root.findObject(folderData));
        root.removeAll();
        paint();
        assertEquals(1, tree.lineCount);
    }

    @Test
    void paintsTheRowBelowAnItemWithoutAnImage() {
        // This item is built without image indices and is added before last, so the test checks
        // the row after it.
        root.addItem(new TreeItem("plain"));
        TreeItem last = new TreeItem("last", 4, 4);
        root.addItem(last);
        paint();
        assertTrue(last.isVisible());
    }

    @Test
    void doubleClickPostsGetFolderWithTheItemToTheParent() {
        paint();
        // Aims 22 pixels right of share's indent and half a row above bounds().y.
        int x = share.getIndent() + 22, y = share.bounds().y - share.bounds().height / 2;
        tree.mouseDown(new Event(tree, 1000, Event.MOUSE_DOWN, x, y, 0, 0), x, y);
        // A second press 200 ms after the first, at the same point, makes the double click.
        tree.mouseDown(new Event(tree, 1200, Event.MOUSE_DOWN, x, y, 0, 0), x, y);
        Event last = (Event) posted.lastElement();
        assertEquals(TreeBase.GETFOLDER, last.id);
        assertSame(share, last.arg);
    }
}
