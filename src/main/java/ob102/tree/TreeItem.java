package ob102.tree;

import java.awt.Rectangle;
import java.util.Vector;

// TreeItem
// one node of a TreeBase: its label, data, image indexes, open status and children
public class TreeItem {

	String Label;
	Object Data;
	int Image = -1;
	int ExpandedImage = -1;
	public int Status = 1;   // 1 open, 2 closed

	TreeItem Parent;
	Vector Children = new Vector();

	Rectangle Bounds = new Rectangle();
	boolean Visible;
	int Indent;

	public TreeItem(String label) {
		Label = label;
	}

	public TreeItem(String label, int image, int expandedImage) {
		Label = label;
		Image = image;
		ExpandedImage = expandedImage;
	}

	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public Object getData() {
		return Data;
	}

	public void setData(Object obj) {
		Data = obj;
	}

	public int getImage() {
		return Image;
	}

	public void setImage(int image) {
		Image = image;
	}

	public int getExpandedImage() {
		return ExpandedImage;
	}

	public void setExpandedImage(int image) {
		ExpandedImage = image;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public void addItem(TreeItem item) {
		item.Parent = this;
		Children.addElement(item);
		adjustIndent(item);
	}

	public void remove(TreeItem item) {
		if(Children.removeElement(item))
			item.Parent = null;
	}

	public void removeAll() {
		for(int i = 0; i < getCount(); i++)
			getChild(i).Parent = null;
		Children.removeAllElements();
	}

	public boolean hasChild() {
		return !Children.isEmpty();
	}

	public int getCount() {
		return Children.size();
	}

	public TreeItem getChild(int i) {
		return (TreeItem)Children.elementAt(i);
	}

	public TreeItem getParent() {
		return Parent;
	}

	// true when this item is an ancestor of item
	public boolean isParentOf(TreeItem item) {
		for(TreeItem p = item.Parent; p != null; p = p.Parent) {
			if(p == this)
				return true;
		}
		return false;
	}

	// true when this item lies below one of items
	public boolean isChildOf(TreeItem[] items) {
		for(int i = 0; i < items.length; i++) {
			if(items[i].isParentOf(this))
				return true;
		}
		return false;
	}

	// the item of this subtree whose data is obj, or null
	public TreeItem findObject(Object obj) {
		if(Data == obj)
			return this;
		for(int i = 0; i < getCount(); i++) {
			TreeItem item = getChild(i).findObject(obj);
			if(item != null)
				return item;
		}
		return null;
	}

	// the row drawn just above this one: the previous sibling's last open descendant, else the
	// parent
	public TreeItem getPrevItem() {
		if(Parent == null)
			return null;
		int i = Parent.Children.indexOf(this);
		if(i == 0)
			return Parent;
		TreeItem item = Parent.getChild(i - 1);
		while(item.Status == 1 && item.hasChild())
			item = item.getChild(item.getCount() - 1);
		return item;
	}

	public Rectangle bounds() {
		return Bounds;
	}

	public void reshape(int x, int y, int width, int height) {
		Bounds.reshape(x, y, width, height);
	}

	public void setVisible(boolean b) {
		Visible = b;
	}

	public boolean isVisible() {
		return Visible;
	}

	public int getIndent() {
		return Indent;
	}

	// sets the indent of item and its subtree from its depth
	public static void adjustIndent(TreeItem item) {
		item.Indent = item.Parent == null ? 0 : item.Parent.Indent + TreeBase.Indent;
		for(int i = 0; i < item.getCount(); i++)
			adjustIndent(item.getChild(i));
	}

	public void copy(TreeItem item) {
		Label = item.Label;
		Data = item.Data;
		Image = item.Image;
		ExpandedImage = item.ExpandedImage;
		Status = item.Status;
	}

	public void printTree() {
		String pad = "";
		for(TreeItem p = Parent; p != null; p = p.Parent)
			pad += "  ";
		System.out.println(pad + Label);
		for(int i = 0; i < getCount(); i++)
			getChild(i).printTree();
	}
}
