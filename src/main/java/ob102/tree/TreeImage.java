package ob102.tree;

import java.awt.Image;

// an image of the tree's image list and the index items use for it
public class TreeImage {

	Image image;
	int type;

	public TreeImage(Image img, int index) {
		image = img;
		type = index;
	}

	public Image getImage() {
		return image;
	}

	public int getType() {
		return type;
	}
}
