/*
 * Builds one closed polygon per model cell and keeps the selected index in CellIndex, which the
 * paint code and the mouse handler share. The panel sizes itself from the largest polygon bounds.
 * Each press inside a cell moves the selection, retitles and repaints the frame, then sends the
 * listener an ActionEvent whose source is this frame, so the listener can read getCellIndex.
 */
package albetra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A small window of a model's cells, drawn scaled by 5 and shifted by 5 pixels, where a click
 * picks one cell and tells the listener. The picked cell is filled.
 */
public class SingleCellSelector extends JFrame {
  private int CellIndex;
  private Polygon[] CellShapeArray;
  private ActionListener TheListener;

  public SingleCellSelector(ModelState theModelState, int cellIndex, ActionListener listener) {
    super("Cell " + cellIndex);
    CellIndex = cellIndex;
    TheListener = listener;
    CellShapeArray = new Polygon[theModelState.getNumberOfCells()];
    int maxX = 0, maxY = 0;
    for (int i = 0; i < CellShapeArray.length; i++) {
      Polygon p = theModelState.getModel().cells[i].getCellShape();
      CellShapeArray[i] = new Polygon();
      for (int n = 0; n < p.npoints; n++) {
        // Each model point is scaled and offset; for example, (6, 12) becomes (35, 65).
        CellShapeArray[i].addPoint(p.xpoints[n] * 5 + 5, p.ypoints[n] * 5 + 5);
      }
      Rectangle r = CellShapeArray[i].getBounds();
      // Tracks the farthest right and bottom edges over all cells so the panel can fit every
      // shape.
      maxX = Math.max(maxX, r.x + r.width);
      maxY = Math.max(maxY, r.y + r.height);
    }

    JPanel cellPanel = new JPanel() {
      public void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (int i = 0; i < CellShapeArray.length; i++) {
          // The selection is filled before the outline is drawn so its black border stays visible.
          if (i == CellIndex) {
            g.setColor(Color.cyan);
            g.fillPolygon(CellShapeArray[i]);
          }
          g.setColor(Color.black);
          g.drawPolygon(CellShapeArray[i]);
        }
      }
    };
    cellPanel.setBackground(Color.white);
    // The extra 5 pixels give a right and bottom margin equal to the left and top offset; for
    // example, a right edge at 35 gives a width of 40.
    cellPanel.setPreferredSize(new Dimension(maxX + 5, maxY + 5));
    // a press in a cell picks it
    cellPanel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        // The first polygon in array order that contains the point wins; a press outside every
        // cell changes nothing and sends no event.
        for (int i = 0; i < CellShapeArray.length; i++) {
          if (CellShapeArray[i].contains(me.getPoint())) {
            CellIndex = i;
            setTitle("Cell " + i);
            repaint();
            TheListener.actionPerformed(new ActionEvent(SingleCellSelector.this, ActionEvent.ACTION_PERFORMED, "Cell " + i));
            return;
          }
        }
      }
    });
    setContentPane(cellPanel);
    // The window keeps the packed size because the drawing is fixed in pixels.
    setResizable(false);
    pack();
    setVisible(true);
  }

  public int getCellIndex() {
    return CellIndex;
  }
}
