package ob102.obbase;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

// OBBase
// base panel of the ob102 controls: a drawing area with a vertical scrollbar at its right edge
// and a horizontal one at its bottom edge, each shown only while it has a range
public class OBBase extends Panel {

	Scrollbar vScrollbar = new Scrollbar(Scrollbar.VERTICAL);
	Scrollbar hScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

	// whether update(Graphics) clears the background before paint
	boolean eraseBackground;

	public OBBase(boolean erase) {
		eraseBackground = erase;
		setLayout(null);
		vScrollbar.hide();
		hScrollbar.hide();
		add(vScrollbar);
		add(hScrollbar);
	}

	public Scrollbar getVScrollbar() {
		return vScrollbar;
	}

	public Scrollbar getHScrollbar() {
		return hScrollbar;
	}

	// redraw the control
	public void update() {
		repaint();
	}

	public void update(Graphics g) {
		if(eraseBackground)
			super.update(g);
		else
			paint(g);
	}

	public void layout() {
		Dimension d = size();
		int w = vScrollbar.isVisible() ? vScrollbar.preferredSize().width : 0;
		int h = hScrollbar.isVisible() ? hScrollbar.preferredSize().height : 0;
		vScrollbar.reshape(d.width - w, 0, w, d.height - h);
		hScrollbar.reshape(0, d.height - h, d.width - w, h);
	}

	// ranges from getMaxTopRow and getMaxLeftCol; a bar with no range is hidden
	public void updateScrollbar() {
		int rows = getMaxTopRow();
		int cols = getMaxLeftCol();
		vScrollbar.setValues(vScrollbar.getValue(), 1, 0, rows + 1);
		hScrollbar.setValues(hScrollbar.getValue(), 1, 0, cols + 1);
		if(vScrollbar.isVisible() != rows > 0 || hScrollbar.isVisible() != cols > 0) {
			vScrollbar.show(rows > 0);
			hScrollbar.show(cols > 0);
			layout();
		}
	}

	public int getMaxTopRow() {
		return 0;
	}

	public int getMaxLeftCol() {
		return 0;
	}

	public void onTopRowChanged(int row) {
	}

	public void onLeftColChanged(int col) {
	}

	public boolean handleEvent(Event evt) {
		if(evt.id >= Event.SCROLL_LINE_UP && evt.id <= Event.SCROLL_END) {
			if(evt.target == vScrollbar) {
				onTopRowChanged(vScrollbar.getValue());
				return true;
			}
			if(evt.target == hScrollbar) {
				onLeftColChanged(hScrollbar.getValue());
				return true;
			}
		}
		return super.handleEvent(evt);
	}
}
