/*
 * An AWT tree control that holds a list of root TreeItems, lays them out and paints them one line
 * each, keeps an array of selected items, and turns mouse presses and keys into expand, collapse,
 * selection and scrolling, posting numbered Events to a container. paint resets the per-pass
 * counters, and print then recurses through expanded items, setting each item's bounds and
 * visibility while advancing the running y value treeHigh. Hit testing in getItemAt and keyboard
 * moves read those stored bounds, so they reflect the last paint. Scroll state lives in
 * firstVisibleLine and xoffset and is pushed to the scrollbars through onLineCountChanged and
 * onFirstVisibleLineChanged. Status 1 is treated as expanded and 2 as collapsed.
 */
package ob102.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import ob102.obbase.OBBase;

// TreeBase
// treebase control is a base class of TreeItem controls
public class TreeBase extends OBBase {

    String OSName = System.getProperty("os.name");
    /**
     * True only when os.name equals "mac os" or "macos", ignoring case; it picks the non-XOR drag
     * drawing, and mouseDown repeats the same test to skip double-click handling.
     */
    boolean bMac = OSName.equalsIgnoreCase("mac os") || OSName.equalsIgnoreCase("macos");

	/**
	 * Event ids placed in the id field of Events posted to Parent, or to getParent() when Parent
	 * is null.
	 */
	public static final int ILLEGAL =  3000;
	public static final int DRAGDROP = 3001;
	public static final int OPENFOLDER = 3002;
	public static final int SELECTION_CHANGE = 3003;
	public static final int ITEM_COLLAPSED = 3004;
	public static final int ITEM_EXPANDED = 3005;
	public static final int CLOSEFOLDER = 3006;
	public static final int GETFOLDER = 3007;

	/**
	 * Top-level items; getRootItem returns element 0, and paint prints each root in order.
	 */
	Vector roots = new Vector(10 );
	
	/**
	 * Replaced by a new array on every change rather than edited in place; the last element is the
	 * current item returned by getSelectedItem.
	 */
	TreeItem[] selectedItems = new TreeItem[0]; //selected items
	TreeItem dropTargetItem; //drop target item 

	Container Parent;

	/**
	 * TreeImage entries looked up by type id; setImageList appends, so when an id is added twice
	 * the first entry keeps winning in getImageList.
	 */
	Vector ImageList = new Vector();  //TreeImage vector

	int xMouse,yMouse,xi,yi;

	/**
	 * Besides the row height, paint and print reuse this as the running y cursor; each item's
	 * bounds().y is set to it, and rows are drawn centred at treeHigh minus half the row height,
	 * so bounds().y marks a row's bottom edge.
	 */
	protected int treeHigh = 20;  //main tree heigh
	protected int textHigh = 20;  //tree text heigh, obtain from font
	protected int ImgSize = 16;   //image size
	protected int Square =  8;    //treestate indicate square
	protected int Line = 18;      //main line index

	/**
	 * Counts every item print visits in a pass, including lines above firstVisibleLine and lines
	 * below the visible area.
	 */
	protected int lineCount;      //total line number
	protected int xoffset,yoffset;
	/**
	 * Widest right edge seen in the last pass; getMaxLeftCol derives the horizontal scroll range
	 * from it.
	 */
	protected int MaxLabel;
	protected int gap = 3;
	protected int firstVisibleLine;

	/**
	 * Previous mouse press, kept to time double clicks.
	 */
	protected Event oldEvent;

	static Font defaultfont = new Font("Dialog", Font.PLAIN, 12);
	FontMetrics fontMetrics;

	boolean ShowItemState = true;

	boolean dragFlag = false;
	/**
	 * Set by getItemAt on each hit; mouseDown reads it right after the hit test to choose between
	 * toggling and selecting.
	 */
	boolean clickTheSquare = false;   
	boolean multipleSelections = true;
	boolean bDoubleClicked = false;

	/**
	 * Static, so the indent is shared by every TreeBase instance, and setIndent changes it for all
	 * of them.
	 */
	static int Indent = 20;

	Image offscreen;
	Image imgDragPic;

	Color LineColor = Color.gray;

	/**
	 * Cached snapshot of the whole tree, used only on Mac to erase the drag marker by redrawing.
	 */
	Image tempImg;

	public TreeBase() {
		// Image ids of -1 mean no image; getItemAt treats -1 as zero image width.
		this(new TreeItem("root",-1,-1));
	}

	public TreeBase(TreeItem item) {
        // Unlike the four-argument constructor, these two leave Parent null, so posted events go
        // to getParent().
        super(false);
		addRootItem(item);
	}

	public TreeBase(String rootLabel, int image, int expandedImage,Container cont) {
		super(false);
		Parent = cont;
		setFont(defaultfont);
		setBackground(Color.white);
		addRootItem(new TreeItem(rootLabel,image,expandedImage));
	}

	public Color getLineColor() {
		return LineColor;
	}

	public void setLineColor(Color dwColor) {
		if(dwColor != null)
			LineColor = dwColor;
	}

	public int getIndent() {
		return Indent;
	}

	public void setIndent(int indent) {
		// Updates the shared static value, then has TreeItem.adjustIndent walk each root before
		// repainting.
		Indent = indent;
		int size = roots.size();
		for(int i = 0 ;i < size;i++)
			TreeItem.adjustIndent((TreeItem)roots.elementAt(i));
		update();
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int g) {
		// Negative gaps are ignored and the old gap is kept.
		if(g >= 0)
			gap = g;
	}

	public boolean getShowItemState() {
		return ShowItemState;
	}
	
	public void setShowItemState(boolean showState) {
		ShowItemState = showState;
	}

	public Rectangle getItemRect(TreeItem item) {
		return item.bounds();
	}

	public TreeItem getRootItem() {
		if(roots.size() < 1)
			return null;
		return (TreeItem)roots.elementAt(0);
	}

	public void addRootItem(TreeItem item) {
		roots.addElement(item);
	}

	public void removeRootItem(TreeItem item) {
		roots.removeElement(item);
	}

	public boolean isRootItem(TreeItem item) {
		return (roots.contains(item));
	}
	
	/**
	 * Scans the selection for any member of roots; false for an empty selection.
	 */
	public synchronized boolean isRootSelected() {
		int size = selectedItems.length;
		for(int i = 0; i < size; i++) {
			if(isRootItem(selectedItems[i]))
				return true;
		}
		return false;
	}

	public TreeItem getDropTargetItem() {
		return dropTargetItem;
	}

	public String getItemText(TreeItem item) {
		if(item != null)
			return item.getLabel();
		else
			return null;
	}

	public void setItemText(TreeItem item,String text) {
		if(item == null)
			return;
		item.setLabel(text);
		update();
	}

	public int getFirstVisibleLine() {
		return firstVisibleLine;
	}

	public void setFirstVisibleLine(int line) {
		firstVisibleLine = line;
		update();
	}

	public Object getItemData(TreeItem item) {
		return item.getData();
	}

	public void setItemData(TreeItem item,Object obj) {
        if (item == null) return;
		item.setData(obj);
	}

	public boolean itemHasChildren(TreeItem item) {
		return item.hasChild();
	}

	// copy a treeitem to another treeitem
	public TreeItem copy(TreeItem item) { 
		TreeItem pItem = new TreeItem("");
        pItem.copy(item);
        return pItem;
    }

	// copy an items array to another array
	public TreeItem[] copy(TreeItem[] items) {
		if(items == null)
			return null;
		TreeItem[] copyitems = new TreeItem[items.length];
		System.arraycopy(items,0,copyitems,0,items.length);
		return copyitems;
	}

	// insert a item which is returned by copy()  into a treeitem
	public void expandItem(TreeItem item,TreeItem parent) { 
		parent.addItem(item);
	}

	// open treeitem,if item is sub item,open its parent item
	public void openItem(TreeItem item) {
		if(item == null)
			return;
		TreeItem parent = item.getParent();

		while(parent != null) {
			parent.Status = 1;
			parent = parent.getParent();
		}
	}

	public TreeItem deleteItem(TreeItem item) {
		// Roots are refused with null; for other items the parent is taken from getParent(), and
		// the removed item is returned.
		if(item == null || isRootItem(item))
			return null;
		item.getParent().remove(item);
		update();
		return item;
	}

	public void deleteItems(TreeItem[] items) {
		// Items for which isChildOf(items) holds are skipped; each remaining item goes through
		// deleteItem, which repaints once per item.
		int size = items.length;
		for(int i = 0; i < size; i++) {
			if(items[i].isChildOf(items))
				continue;
			deleteItem(items[i]);
		}
	}

	protected int getMaxImageHeight() {
		// Tallest registered image, or 0 when none are loaded; getMaxTopRow uses it as a candidate
		// row height.
		int maxHeight = 0;
		int size = ImageList.size();
		for(int i = 0;i < size;i++) {
			TreeImage Img = (TreeImage)ImageList.elementAt(i);
			Image img = Img.getImage();
			if(img != null) {
				int height = img.getHeight(this);
				if(height > maxHeight)
					maxHeight = height;
			}
		}
		return maxHeight;
	}

	public Image getImageList(int imageIndex){
		int size = ImageList.size();
		for(int i = 0; i < size; i++) {
			TreeImage Img = (TreeImage)ImageList.elementAt(i);
			if(Img.getType() == imageIndex)
				return Img.getImage();
		}
		return null;
	}

	public void setImageList(Image image, int imageIndex) {
		ImageList.addElement(new TreeImage(image,imageIndex));
	}

	public Point getItemImage(TreeItem item){
		// Packs the normal image id into x and the expanded image id into y.
		return new Point(item.getImage(),item.getExpandedImage());
	}

	public void setItemImage(TreeItem item, int imageindex,int expandedImageIndex) {
		item.setImage(imageindex);
		item.setExpandedImage(expandedImageIndex);
		update();
	}

	public void setFont(Font font) {
		// With a null font, the metrics fall back to defaultfont, but super.setFont still receives
		// the null.
		if(font != null)
			fontMetrics = getFontMetrics(font);
		else fontMetrics = getFontMetrics(defaultfont);	
		textHigh = fontMetrics.getHeight();
		Square = textHigh / 2;
		Line = textHigh - Square / 4;
		super.setFont(font);
	}

	public synchronized void paint(Graphics g) {
		// Clears only the area not covered by scrollbars before laying the tree out again.
		Dimension dim = getTreeDimension();
		g.setColor(getBackground());
		g.fillRect(0,0,dim.width,dim.height);
		TreeItem parent = getRootItem();
		if(parent == null)
			return;
		Image image = getImageList(parent.getImage());
		int ih = 0;
		if(image != null)
			ih = image.getHeight(this);
		// The first row's y comes from the root image; with textHigh 15 and a 16-pixel root image
		// it is 20, and with no image it is 17, shifted by yoffset.
		treeHigh = ih > textHigh ? ih + 4 : textHigh + 2;
		treeHigh += yoffset;
		// The old count is kept so that the scrollbars are only recomputed when the number of
		// lines changed in this pass.
		int oldLineCount = lineCount;
		lineCount = 0;
		MaxLabel = 0;
		for(int i = 0 ;i < roots.size();i++){
			print((TreeItem)roots.elementAt(i),g);
		}
		if(oldLineCount != lineCount)
			onLineCountChanged(oldLineCount);
	}

	public void setDragDropImage(Image dragImg) {
		imgDragPic = dragImg;	
	}

	public void printDragItem(Graphics g,int xi,int yi) {
		// Without a drag image, a 10 by 10 outlined box is drawn 10 pixels right of and below the
		// point.
		if(imgDragPic != null)
			g.drawImage(imgDragPic,xi + 10,yi + 10,this);
		else {
			g.setColor(Color.white);
			g.fillRect(xi+10,yi+10,10,10);
			g.setColor(Color.black);
			g.drawRect(xi+10,yi+10,10,10);
		}
	}

	// draws the drag marker, in XOR mode except on Mac
	public void printDragItem(Graphics g,int xi,int yi, boolean refresh) { 
		// On Mac, a refresh or an empty cache only renders the tree into tempImg and draws nothing
		// on g; later calls blit the cache, wiping the previous marker, and then draw the new one.
		if(bMac) {
			if (refresh || tempImg == null) {
                tempImg = createImage(this.size().width, this.size().height); // create our offscreen image.
				Graphics tg = tempImg.getGraphics();
				tg.setFont(g.getFont());

				paint(tg);
				tg.dispose();
			} else {
				g.drawImage(tempImg, 0, 0, this);
				printDragItem(g, xi, yi);
			}
		} else {
			// XOR with the background means drawing the marker twice at the same place erases it;
			// the XOR mode stays set on g after return.
			g.setXORMode(getBackground());
			printDragItem(g,xi,yi);
		}
	}

// Draw the TreeItem
	boolean m_bFoundFirst;
	TreeItem m_tiFirst;
	TreeItem m_tiLast;
    /**
     * Copy of lineCount taken in onLineCountChanged, so getMaxTopRow sees the count from the last
     * finished pass.
     */
    int m_nLineCount;

    public synchronized void print(TreeItem item, Graphics pan) {
        if(item == null) return;

        Dimension dim = getTreeDimension();
        fontMetrics = getFontMetrics(pan.getFont());
        int width = fontMetrics.stringWidth(item.getLabel());

        Image image = getImageList(item.getImage());
        int ih = 0;
        if(image != null)
            ih = image.getHeight(this);
        int height =  Math.max(textHigh, ih);

        // Bounds are set before the visibility checks, so items above firstVisibleLine all share
        // the current top y while hidden, and getItemAt depends on isVisible to skip them.
        item.reshape(item.getIndent(),treeHigh,width,height);

        if (lineCount++ >= firstVisibleLine) {
            // Past the bottom, treeHigh stops advancing; if the previous item still lies above the
            // bottom, its vertical connector is drawn to the edge so the line runs off-screen.
            if (treeHigh >= dim.height + textHigh + gap) {
                item.setVisible(false);
                TreeItem prevItem = item.getPrevItem();
                if (lineCount > firstVisibleLine &&
                    prevItem != null && prevItem.bounds().y < dim.height)
                    drawLineToPrevNode(pan, item, prevItem);
            } else {
                item.setVisible(true);
                printItem(pan,item,treeHigh);
                treeHigh = treeHigh + item.bounds().height + gap;
           }
        } else 
            item.setVisible(false);
        
        // Measured for every visited item, hidden ones included, so the horizontal range covers
        // the whole expanded tree.
        int nLabel = width + item.getIndent() + Line+Square + ImgSize;
        if (nLabel > MaxLabel) MaxLabel = nLabel;

        // Only expanded items have their children visited, so a collapsed subtree adds no lines.
        if(item.getStatus() == 1){
            int size = item.getCount();
            TreeItem pSubItem = null;
            for(int i = 0; i < size; i++){
                pSubItem = item.getChild(i);
                print(pSubItem,pan);
            }
        }
    }

	protected void printItem(Graphics pan,TreeItem item, int treehigh) {
		// Rows outside the clip rectangle are skipped; item is the current row, centred at
		// treehigh minus half its height.
		Rectangle r = pan.getClipRect();
		if(treehigh < r.y || treehigh > (r.y+r.height) + item.bounds().height)
			return;

		int Img_Offset = item.getIndent() ;
		
		if(!isSelected(item)){ //draw image
			pan.setColor(getForeground());

			Image image = (item.getStatus() == 1) ?
				getImageList(item.getExpandedImage()) : getImageList(item.getImage());

			int ih = image == null ? 0 : image.getHeight(this);
			int iw = image == null ? 0 : image.getWidth(this);
			// The width of the image drawn last is stored in ImgSize, which print adds into
			// MaxLabel and the selected branch uses to place the highlight box.
			ImgSize = iw;
			if(ih > textHigh)
				item.bounds().height = ih + 2;
			if(image != null)
				pan.drawImage(image,xoffset + Img_Offset+Line,treehigh-item.bounds().height/2 - ih/2,this);

			pan.drawString(item.getLabel(),xoffset + Img_Offset + Line + iw + 3,treehigh + textHigh / 2 - item.bounds().height / 2 - 1);
    }else{
			Image image = (item.getStatus() == 1) ?
				getImageList(item.getExpandedImage()) : getImageList(item.getImage());

			int ih = image == null ? 0 : image.getHeight(this);
			int iw = image == null ? 0 : image.getWidth(this);
			ImgSize = iw;
			if(ih > textHigh)
				item.bounds().height = ih + 2;
			pan.setColor(getForeground());
			// Selected rows get a foreground-coloured box behind the label, with image and label
			// then drawn in the background colour.
			pan.fillRect(xoffset + Img_Offset + Line+ ImgSize + 2,treehigh - item.bounds().height / 2 - textHigh / 2,item.bounds().width + 3,textHigh + 1);
			pan.setColor(getBackground());
			if(image != null)
				pan.drawImage(image,xoffset + Img_Offset + Line,treehigh - item.bounds().height / 2 - ih/2,this);
			pan.drawString(item.getLabel(),xoffset + Img_Offset + Line + iw + 3, treehigh - item.bounds().height / 2 + textHigh / 2 - 1);
		}
//draw line
	if(!isRootItem(item)){
		pan.setColor(LineColor);
		// With children, the stub starts right of the expand box (Square + 2); without, from the
		// centre of the indent column.
		int x0 = item.hasChild() ? Square + 2 : Square / 2;
		pan.drawLine(xoffset + Img_Offset + x0,treehigh - item.bounds().height / 2,xoffset + Img_Offset + Line,treehigh - item.bounds().height / 2);
		int iOffset_y = 0;
		Image prevImage = getImageList(item.getPrevItem().getImage());
		int prevHeight = prevImage == null ? 0 : prevImage.getHeight(this);
		TreeItem prevItem = item.getPrevItem();
		// The connector starts below the previous item's box when it has children and is not the
		// parent, below the parent's image centre when it is the parent, and otherwise at the
		// previous row's mid line.
		int sy = (prevItem.hasChild() && prevItem != item.getParent()) ?
				prevItem.bounds().y - prevItem.bounds().height / 2 + Square / 2 + 1 :
				(prevItem.hasChild() && prevItem == item.getParent()) ?
				prevItem.bounds().y - prevItem.bounds().height / 2 + prevHeight / 2 + 2 :
				prevItem.bounds().y - prevItem.bounds().height / 2 + 1;
				
		// For rows with children the line stops just above this row's expand box.
		int ey = item.hasChild() ? treehigh - item.bounds().height/2 - Square / 2 - 1 : treehigh-item.bounds().height/2;
			// A hidden previous item is scrolled above the top, so the line runs from y 0.
			sy = prevItem.isVisible() ? sy : 0;
		pan.drawLine(xoffset + Img_Offset + Square / 2 , sy, xoffset + Img_Offset + Square / 2, ey);
		
		if(item.hasChild()) { // draw item suspend / collapse status
			pan.setColor(LineColor);
			// The box is Square pixels wide at the indent column; a horizontal bar alone means
			// expanded, and a bar plus a vertical bar means collapsed.
			pan.drawRect(xoffset + Img_Offset,treehigh - item.bounds().height / 2 - Square / 2,Square,Square);
			if(	ShowItemState){
				if(item.getStatus() == 1)	//draw -
					pan.drawLine(xoffset + Img_Offset + 2,treehigh-item.bounds().height/2,xoffset + Img_Offset + Square - 2,treehigh - item.bounds().height / 2);
				else{										//draw +
					pan.drawLine(xoffset + Img_Offset + Square / 2,treehigh - item.bounds().height / 2 - Square / 2 + 2,xoffset + Img_Offset + Square / 2,treehigh - item.bounds().height / 2 + Square / 2 - 2);
					pan.drawLine(xoffset + Img_Offset + 2, treehigh - item.bounds().height / 2, xoffset + Img_Offset + Square - 2, treehigh - item.bounds().height / 2);
				}
			}
		}
	}
	}

	protected void drawLineToPrevNode(Graphics pan, TreeItem item, TreeItem prevItem) {
		// Called for items below the visible area; draws the vertical connector from the previous
		// item, or from y 0 if it is hidden, to the last pixel row.
		int sy = 0;
		if(prevItem.isVisible()) {
			Image prevImage = getImageList(prevItem.getImage());
			int prevHeight = prevImage == null ? 0 : prevImage.getHeight(this);
			sy = (prevItem.hasChild() && prevItem != item.getParent()) ?
				prevItem.bounds().y - prevItem.bounds().height / 2 + Square / 2 + 1 :
				(prevItem.hasChild() && prevItem == item.getParent()) ?
				prevItem.bounds().y - prevItem.bounds().height / 2 + prevHeight / 2 + 2 :
				prevItem.bounds().y - prevItem.bounds().height / 2 + 1;
		}
		int Img_Offset = item.getIndent() ;
		pan.setColor(LineColor);
		pan.drawLine(xoffset + Img_Offset + Square / 2, sy,
								xoffset + Img_Offset + Square / 2, size().height - 1);
	}

	public boolean mouseDrag(Event evt, int x, int y){
		return true;
	}


	/**
	 * Depth-first walk over every descendant, whether expanded or not, selecting from whichever
	 * endpoint comes first through the other. Meeting m_tiLast first swaps the endpoints, so the
	 * stop test always waits for the one not yet seen; false stops the whole recursion.
	 */
	protected boolean selectRange(TreeItem item) {
		if (item.hasChild()) {
			int nCount = item.getCount();
			TreeItem tiChild;
			for (int n = 0; n < nCount; n++) {
				tiChild = item.getChild(n);
				if (m_bFoundFirst)
					select(tiChild);
				if (m_bFoundFirst && tiChild == m_tiLast)
					return false;
				if (tiChild == m_tiFirst || tiChild == m_tiLast) {
					m_bFoundFirst = true;
					select(tiChild);
					if (tiChild == m_tiLast) {
						m_tiLast = m_tiFirst;
						m_tiFirst = tiChild;
					}
				}
				if (tiChild.hasChild()) {
					if (!selectRange(tiChild))
						return false;
				}
			}
		}
		return true;
	}


	public boolean mouseDown(Event evt, int x, int y) {
		Dimension d = getTreeDimension();
		// Presses beyond the tree area, on the scrollbars, are ignored.
		if(x > d.width || y > d.height)
			return true;		
		xMouse = evt.x;
		yMouse = evt.y;
		bDoubleClicked = false;
		if(oldEvent != null) {
			// A double click is a press within 500 ms and under 5 pixels of the previous one;
			// presses at 1000 and 1400 ms, 3 pixels apart, qualify.
			bDoubleClicked = (evt.when - oldEvent.when <= 500) &&
							Math.abs(evt.x - oldEvent.x) < 5 &&
							Math.abs(evt.y - oldEvent.y) < 5;
		}
		oldEvent = evt;

		// Off Mac, a double click on a label expands that item, posts GETFOLDER and ends handling,
		// even when it hits nothing.
		if (!OSName.equalsIgnoreCase("mac os") && !OSName.equalsIgnoreCase("macos")) {
			if (bDoubleClicked) {
				if (bDoubleClicked) {
					TreeItem item = setSelectedItem(evt.x,evt.y,true);
					if(item != null) {
						item.setStatus(1);
						Event e = new Event(this,GETFOLDER,item);
						if (Parent != null)
							Parent.postEvent(e);
						else
							getParent().postEvent(e);
						update();
					}
				}
				return true;
			}
		}


		// Only modifiers equal to exactly CTRL_MASK skip this block; a Ctrl press leaves the
		// selection unchanged and still posts SELECTION_CHANGE below.
		if(evt.modifiers != Event.CTRL_MASK){
			TreeItem item = setSelectedItem(evt.x,evt.y,true);
			// A press on empty space clears the selection and returns false without posting an
			// event.
			if(item == null) {
				selectedItems = new TreeItem[0];
				update();
				return false;
			}

			boolean bFlag = isSelected(item);

			// A hit on the expand box toggles the item between 1 and 2 and posts ITEM_COLLAPSED or
			// ITEM_EXPANDED; selection is not replaced.
			if(clickTheSquare) {
				if(item.getStatus() == 1) {
					item.setStatus(2);
					Event e = new Event(this,ITEM_COLLAPSED,item);
					if (Parent != null)
						Parent.postEvent(e);
					else
						getParent().postEvent(e);
					// When a selected item lies under the collapsed one, the collapsed item is
					// added to the selection; the hidden items stay selected.
					for (int i = 0; i < selectedItems.length; i++) {
						if (item.isParentOf(selectedItems[i])) {
							select(item);
							break;
						}
					}
				}else {
					item.setStatus(1);
					Event e = new Event(this,ITEM_EXPANDED,item);
					if(Parent != null)
						Parent.postEvent(e);
					else
						getParent().postEvent(e);
				}
				update();
				return true;
			}
			
			// Pressing an already selected item keeps a multiple selection intact.
			if (!bFlag) {
				deselectAll();
				select(item);
			}
		}
		if(getSelectedItem() != null)
			update();
		Event e = new Event(this,SELECTION_CHANGE,getSelectedItem());
		if(Parent != null)
			Parent.postEvent(e);
		else
			getParent().postEvent(e);
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		return true;
	}

	public boolean keyDown(Event evt, int key) {
		Dimension d = getTreeDimension();
        // Rows per page minus one, using textHigh plus gap per row; a 200-pixel area with textHigh
        // 15 and gap 3 gives 200/18 - 1 = 10.
        int nVisibleLines = d.height / (textHigh + gap) - 1;
	
		TreeItem item = getSelectedItem();
		if(item == null)
			item = getRootItem();
		switch(key) {
			// open item
			case Event.ENTER: {
				// Enter expands a collapsed item with children and posts OPENFOLDER; on an already
				// expanded item it returns false, and on a leaf true.
				if(item.hasChild()) {
					if(item.getStatus() == 2) {
						item.setStatus(1);
						update();
						Event e = new Event(this,OPENFOLDER,getSelectedItem());
						if(Parent != null)
							Parent.postEvent(e);
						else
							getParent().postEvent(e);
						return true;
					}
					return false;
				}
				return true;
			}
			case Event.PGUP:
                {
                if (firstVisibleLine < 0) return true;

                // Within the first page, the view jumps to the top and the root is selected when
                // the item is on that page.
                if(firstVisibleLine < nVisibleLines){
                    if (item.bounds().y < yoffset + (nVisibleLines+1)*(textHigh + gap)){
                        int oldFirstLine = firstVisibleLine;
                        firstVisibleLine = 0;
                        select(getRootItem());
                        onFirstVisibleLineChanged(oldFirstLine);
                    }
				} else{
                    if (item.bounds().y - item.bounds().height - gap < yoffset) {
                        // Scrolls back a page adjusted by the item's row; with firstVisibleLine
                        // 30, 10 lines per page, the item 20 pixels below yoffset and 18-pixel
                        // rows, n = 30 - 10 + 1 + 1 = 22.
                        int n = firstVisibleLine - nVisibleLines + (item.bounds().y - yoffset) / (textHigh + gap) + 1;
                        int oldFirstLine = firstVisibleLine;
                        firstVisibleLine = n;
                         onFirstVisibleLineChanged(oldFirstLine);
                    }
                }
                // The row at the top is then hit-tested across its full width and replaces the
                // selection.
                TreeItem item2 = setSelectedItem(0,yoffset + gap);
                if(item2 != null){
                    deselectAll();
                    select(item2);
				}
                update();
                return true;
			}
			case Event.PGDN: {
                // With more than a page left, the view scrolls by the number of rows the item sits
                // below the top; otherwise it jumps to the last page, keeping the old line when
                // that would be negative.
                if(firstVisibleLine + nVisibleLines < lineCount - nVisibleLines){
                    if(item.bounds().y > yoffset + textHigh + gap) {
                        int oldFirstLine = firstVisibleLine;
                        firstVisibleLine += (item.bounds().y - yoffset) / (textHigh + gap);
                        onFirstVisibleLineChanged(oldFirstLine);
                    }
                }else if(item.bounds().y > yoffset + textHigh + gap){
                    int oldFirstLine = firstVisibleLine;
                    {
                        firstVisibleLine = lineCount - nVisibleLines + 1;
                        if (firstVisibleLine < 0)
                            firstVisibleLine = oldFirstLine;
                        onFirstVisibleLineChanged(oldFirstLine);
                    }
                }
                TreeItem item2 = setSelectedItem(0, yoffset+nVisibleLines*(textHigh+gap)-2);
                if(item2 != null){
                    deselectAll();
                    select(item2);
                }
                update();
                return true;
            }
			case Event.UP:
			{
				if(item == getRootItem())
					return true;
				Rectangle bounds = item.bounds();
				TreeItem item2;
				// When the row above would pass the top, the view scrolls up one line before
				// hit-testing; otherwise a point just above this row's top edge is tested.
				if(bounds.y - bounds.height - gap - yoffset < gap) {
					firstVisibleLine --;
					onFirstVisibleLineChanged(firstVisibleLine+1);
					item2 = setSelectedItem(bounds.x,bounds.y - gap - 2);
				}else item2 = setSelectedItem(bounds.x,bounds.y - bounds.height - gap - 2);
				if(item2 != null){
					// Shift extends the selection with the new row, or shrinks it by dropping the
					// current item when the new row is already selected.
					if(evt.modifiers == evt.SHIFT_MASK) {
						if(isSelected(item2)) deselect(item);
						else select(item2);
					}else{
						deselectAll();
						select(item2);
					}
					Event e = new Event(this,SELECTION_CHANGE,getSelectedItem());
					if(Parent != null)
						Parent.postEvent(e);
					else
						getParent().postEvent(e);
					update();
				}
				return true;
			}
			case Event.DOWN: {
				Rectangle bounds = item.bounds();
				// The scrollbar maximum caps scrolling; otherwise the view scrolls one line when
				// this row's bottom passes the visible height.
				if(firstVisibleLine >= getVScrollbar().getMaximum() -1 && firstVisibleLine > 0)
				{
					if(firstVisibleLine != getVScrollbar().getMaximum() ) {
					firstVisibleLine = getVScrollbar().getMaximum();
					onFirstVisibleLineChanged(firstVisibleLine-1);
					}
				}else if(bounds.y + bounds.height > d.height) {
					firstVisibleLine ++;
					onFirstVisibleLineChanged(firstVisibleLine - 1);
				}
				// A point just below this row's bottom edge lies in the next row.
				TreeItem item2 = setSelectedItem(bounds.x,bounds.y + gap + 1);
				if(item2 != null){
					if(evt.modifiers == evt.SHIFT_MASK) {
						if(isSelected(item2)) deselect(item);
						else select(item2);
					}
					else {
						deselectAll();
						select(item2);
					}
					Event e = new Event(this,SELECTION_CHANGE,getSelectedItem());
					if(Parent != null)
						Parent.postEvent(e);
					else
						getParent().postEvent(e);
				}
				update();
				return true;
			}
            case Event.LEFT:
                // Left collapses an expanded item with children and posts ITEM_COLLAPSED; any
                // other item is left alone.
                if(item.hasChild() && item.getStatus() == 1) {
                    item.setStatus(2);
                    update();
                    Event e = new Event(this,ITEM_COLLAPSED,item);
                    if(Parent != null)
                        Parent.postEvent(e);
                    else
                        getParent().postEvent(e);
                    return true;
                }
                return true;
            case Event.RIGHT:
                // Right expands a collapsed item with children; an expanded item with children
                // returns false, and a leaf returns true.
                if(item.hasChild()) {
                    if(item.getStatus() == 2) {
                        item.setStatus(1);
                        update();
                        Event e = new Event(this,ITEM_EXPANDED,item);
                        if(Parent != null)
                            Parent.postEvent(e);
                        else
                            getParent().postEvent(e);
                        return true;
                    }
                    return false;
                }
                return true;
			default :
				return false;
		}
	}

	public Dimension getTreeDimension() {
		// Component size minus any showing scrollbar, the area the tree paints in.
		Dimension dim = size();
		Component vs = getVScrollbar();
		Component hs = getHScrollbar();

		int iWidth = vs.isShowing() ? dim.width - vs.bounds().width : dim.width;
		int iHeight = hs.isShowing() ? dim.height - hs.bounds().height : dim.height;

		return new Dimension(iWidth, iHeight);
	}

	private TreeItem setSelectedItem(int x,int y)
	{
		return setSelectedItem(x, y, false);
	}

	private TreeItem setSelectedItem(int x,int y, boolean bClickInLabel) {
		// Only finds an item and does not change selectedItems; roots are scanned from last to
		// first, and the first whose top edge is at or above y has its subtree searched.
		for(int i = roots.size() - 1;i >= 0;i--){
			TreeItem item = (TreeItem)roots.elementAt(i);
			if(item == null) {
				break;
			}
			else if(item.bounds().y - item.bounds().height <= y)
				return getItemAt(item,x,y, bClickInLabel);
		}
		return null;
	}
		// find the item at a point and record whether its square was hit
	private TreeItem getItemAt(TreeItem item, int x, int y, boolean bClickInLabel) {
		if(item == null)
			return null;
		int xOffset = item.getIndent();
		// The expand box is matched only for visible non-root items; such a hit sets
		// clickTheSquare and wins over the label.
		Rectangle square = new Rectangle(xoffset + xOffset,item.bounds().y - item.bounds().height / 2 - Square / 2,Square,Square);
		if(square.inside(x,y) && !isRootItem(item) && item.isVisible()) {
			clickTheSquare = true;
			return item;
		}
		
		int iw = item.getImage() == -1 ? 0 : getImageList(item.getImage()).getWidth(this);
		Rectangle rText = item.bounds();
		// In label mode, the hit area starts Line pixels past the indent and spans the label plus
		// image width plus 5; otherwise any x within the row's height matches.
		rText = new Rectangle(xoffset + xOffset + Line, item.bounds().y - item.bounds().height, rText.width + iw + 5, rText.height);
		if (!bClickInLabel && y >= item.bounds().y - item.bounds().height && y <= item.bounds().y && item.isVisible()
			|| bClickInLabel && rText.inside(x, y) && item.isVisible()) {
		 	clickTheSquare = false;
			return item;
		} else if(item.getStatus() == 1 && item.hasChild()) {
			int iCount = item.getCount();
			TreeItem ti;
			for(int i = 0; i < iCount; i++) {
				ti = getItemAt(item.getChild(i),x,y, bClickInLabel);
				if(ti != null)
					return ti;
			}
			return null;
		}
		return null;
	}

	public synchronized TreeItem getSelectedItem() {
		// The most recently added item is the current one; null when nothing is selected.
		int iLen = selectedItems.length;
		if(iLen == 0)
			return null;
		return selectedItems[iLen - 1];
	}

	public synchronized TreeItem []getSelectedItems() {
		// Returns the live array; since select and deselect replace it, a caller's copy does not
		// change afterwards.
		return selectedItems;
	}

	public void setMultipleSelection(boolean b) {
		multipleSelections = b;
	}

	public boolean getMultipleSelections() {
		return multipleSelections;
	}

	public synchronized void select(TreeItem item) {
		// Duplicates are ignored; in single mode the array is replaced, otherwise the item is
		// appended, so [A, B] plus C gives [A, B, C] with C current.
		for(int i = 0;i < selectedItems.length;i++) {
			if(selectedItems[i] == item)
				return;
		}
		if(!multipleSelections) {
			selectedItems = new TreeItem[1];
			selectedItems[0] = item;
			return ;
		}
		TreeItem[] tempItems = new TreeItem[selectedItems.length + 1];
		System.arraycopy(selectedItems,0,tempItems,0,selectedItems.length );
		tempItems[selectedItems.length] = item;
		selectedItems = tempItems;
	}

	public synchronized void deselect(TreeItem item) {
		// Removes the first identical entry, shrinking the array by one; absent items are a no-op.
		for(int i = 0;i < selectedItems.length;i++) {
			if(selectedItems[i] == item) {
				TreeItem[] ti = new TreeItem[selectedItems.length - 1];
				System.arraycopy(selectedItems,0,ti,0,i);
				System.arraycopy(selectedItems,i + 1,ti,i,selectedItems.length - (i + 1));
				selectedItems = ti;
				return;
			}
		}
	}

	public synchronized void deselectAll() {
		selectedItems = new TreeItem[0];
	}

	public synchronized boolean isSelected(TreeItem item) {
		for(int i = 0;i < selectedItems.length;i++) {
			if(selectedItems[i] == item)
				return true;
		}
		return false;
	}

	public boolean moveItem(TreeItem source,TreeItem dest) {
		// Refuses moves onto itself, into its own descendant, or into its current parent.
		if(source == null || dest == null || source == dest || 
			source.isParentOf(dest) || dest == source.getParent())
			return false;
		// Detaching through deleteItem repaints; then source is appended, dest is expanded and
		// indents are recomputed for the moved subtree.
		deleteItem(source);
		dest.addItem(source);

		dest.setStatus(1);
		TreeItem.adjustIndent(source);
		return true;
	}

	public boolean moveItems(TreeItem[] src,TreeItem dest) {
		// The result reflects only the last move tried, and is true when every item was skipped.
		boolean bFlag = true;
		for(int i = 0;i < src.length;i++) {
			if(src[i].isChildOf(src))
				continue;
			bFlag = moveItem(src[i],dest);
		}
		return bFlag;
	}

    public int getMaxLeftCol() {
		Dimension d = getTreeDimension();
		// Horizontal range is the overflow of the widest label plus a 20-pixel margin; MaxLabel
		// 300 in a 250-pixel area gives 70.
		if (MaxLabel > d.width)
			return MaxLabel - d.width + 20;
        else return 0;
    }

    public int getMaxTopRow() {
		Dimension d = getTreeDimension();
		// Rows per page use the larger of the tallest image and textHigh, plus gap.
		int nVisibleLines = d.height/((getMaxImageHeight()>textHigh?getMaxImageHeight():textHigh)+gap);
		
		// With 40 lines and 11 rows per page the last top row is 31; short trees give 0.
		int m = m_nLineCount - nVisibleLines + 2;
		if (m > 0) 
			return m;
        else return 0;
    }

	public void onLineCountChanged(int oldLineCount) {
		// Copied before updateScrollbar and getMaxTopRow run, since getMaxTopRow reads
		// m_nLineCount.
		m_nLineCount = lineCount;
		updateScrollbar();
		boolean bUpdated = false; 
		// When everything fits, the scroll position returns to the origin and the tree is
		// repainted.
		if (getMaxTopRow() == 0) {
			firstVisibleLine = 0;
			bUpdated = true;
		}
		if (getMaxLeftCol() == 0) {
			xoffset = 0;
			bUpdated = true;
		}
		if (bUpdated)
			update();
	}

	public void onFirstVisibleLineChanged(int oldLine) {
		// Only moves the scrollbar; callers change firstVisibleLine first.
		getVScrollbar().setValue(firstVisibleLine);
    }

	public void onTopRowChanged(int row) {
        if (bMac)
            System.out.println("");
        firstVisibleLine = row;
		update();
	}

	public void onLeftColChanged(int col) {
		if (bMac)
            System.out.println("");

        // Negated so a larger column shifts drawing to the left.
        xoffset = -col;
		update();
	}

	public Dimension preferredSize() {
		Dimension d = size();
		// Before layout gives a size, the 50 by 50 minimum is reported.
		if (d.width <= 0 || d.height <= 0)
			return minimumSize();
		return d;
	}

	public Dimension minimumSize() {
		return new Dimension(50, 50);
	}
}
