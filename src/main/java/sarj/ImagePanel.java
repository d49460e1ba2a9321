/*
 * AWT canvas that loads an image resource relative to this class, sizes itself to the image's
 * width and height, and draws it at the top-left corner.
 */
package sarj;

import java.awt.Canvas;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class ImagePanel extends Canvas {

	private static final long serialVersionUID = 5947847346149275958L;
	ImageIcon imageIcon;

	public ImagePanel(String filename) {
		this.imageIcon = new ImageIcon(this.getClass().getResource(filename));
		this.setSize(this.imageIcon.getIconWidth(), this.imageIcon.getIconHeight());
	}

	public void paint(Graphics g){
		g.drawImage(this.imageIcon.getImage(),0,0,this);
	}
}
