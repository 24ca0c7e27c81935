package ob102.tree;

import java.awt.Container;

// TreeCtrl
// the tree control: a TreeBase with one root item that posts its events to parent
public class TreeCtrl extends TreeBase {

	public TreeCtrl(String rootLabel, int image, int expandedImage, Container parent) {
		super(rootLabel, image, expandedImage, parent);
	}
}
