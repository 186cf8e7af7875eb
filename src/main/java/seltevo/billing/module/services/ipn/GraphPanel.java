/*
 * Draws a bar chart of long values, one label under each bar, against a scale that is the largest
 * value rounded up to a whole number of units, with the total and each bar's value shown in those
 * units. setData stores the arrays, computes the maximum and the sum, and repaints. setUnit
 * changes the divisor. paint recomputes the origin, plot size, bar width and pixel heights on
 * every call and keeps them in fields. getToolTipText reads those fields to map a mouse position
 * back to a bar, so tooltips follow the layout of the last paint.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGDecimalFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class GraphPanel extends JPanel {

  int rowWidth = 10;
  long[] grafDataValue = null;
  int[]  grafDataNormValue = null;

  String[] labels = null;

  int widthIndent = 25;
  int heightIndent = 20;

  int graphicsWidth = 0;
  int graphicsHeight = 0;

  int oX = widthIndent;
  int oY = heightIndent;
  
  Color color = Color.blue;

  Font font11 = new Font("", Font.PLAIN, 11);
  Font font13 = new Font("", Font.BOLD, 13); 
  
  DecimalFormat format1 = new BGDecimalFormat("###,###,###,##0.0");
  DecimalFormat format2 = new BGDecimalFormat("###,###,###,###.##");
  
  long max = 0;
  long curMax = 0;
  long all = 0;
  /**
   * Divisor for displayed values, 2^20 = 1,048,576 by default; format appends a suffix only for 1,
   * 1024, 2^20 and 2^30.
   */
  int unit = (1 << 20);   // 1MB
  /**
   * -1 means no data has been set, and paint then draws nothing.
   */
  int items = -1;

  public void setData(int items, long[] data, String[] labels)
  {
    if(items == -1 || data == null || labels == null) {
      return;
    }
  
    this.items = items;
    this.grafDataValue = data;
    this.labels      = labels;

    // max starts at 1, so all-zero data still gives a nonzero scale: with unit 2^20, 1 % unit != 0
    // rounds curMax up to one full unit.
    max = 1; all = 0;
    grafDataNormValue = new int[items];
    
    for(int i = 0; i < items; i++) {
      all += data[i];
      if(data[i] > max) {
        max = data[i];
      }
    }
    repaint();
  }

  public void setUnit(int unit)
  {
    this.unit = unit;
    repaint();
  }

  public void paint(Graphics g) {
  
    if(items == -1) return;

    int x;

    FontMetrics FM11 = g.getFontMetrics(font11);

    g.setColor(Color.white);
    g.fillRect(0,0,getSize().width,getSize().height);

    // Rounds the scale up to a multiple of unit: max 3,000,000 with unit 1,048,576 gives 3,000,000
    // / unit = 2, so curMax = 3 × 1,048,576 = 3,145,728. Exact multiples stay as they are.
    curMax = max;
    if((max % unit) != 0) {
      curMax = unit * (1 + (max / unit));
    }

    oX = widthIndent;

    // One indent below the plot is left for labels, and two above it for the total line.
    graphicsHeight = getSize().height - 3 * heightIndent;
    oY = getSize().height - heightIndent;

    int gridHeight = graphicsHeight / 10;    

    for(int i = 0; i < items; i++) {
      // Pixel height is proportional to curMax: 1,048,576 against 3,145,728 in a 300 px plot gives
      // 100 px.
      grafDataNormValue[i] = (int)((float)grafDataValue[i] / (float)curMax * (float)graphicsHeight);
    }
    
    g.setColor(Color.darkGray);
    g.setFont(font11);

    graphicsWidth = getSize().width - 2 * widthIndent;

    // Integer division, so leftover pixels stay empty at the right edge of the frame. No items give
    // no bars.
    rowWidth = items > 0 ? graphicsWidth/items : 0;

    for(int i = 0; i < items; i++) {
      // Half the label width, so the text is centred under its bar.
      x = FM11.stringWidth(labels[i]) / 2;
      g.drawString(labels[i], oX + i * rowWidth -x + rowWidth/2, oY + FM11.getHeight());
    }

    g.setFont(font13);
    g.drawString("Всего: " + format( (double)all / (double)unit  ), oX, oY - graphicsHeight - 10);

    g.setColor(Color.black);
    g.drawRect(oX, oY-graphicsHeight,graphicsWidth,graphicsHeight);
    
    for(int i = 1; i < 10; i++) { // draw grid
      g.drawLine(oX, oY-i*gridHeight, oX + graphicsWidth, oY - i * gridHeight);
    }

    g.setColor(color);
    for(int i = 0; i < items; i++) { // draw rows
      // Each bar is inset 2 px on both sides, so neighbouring bars stay apart.
      g.fillRect(oX + i*rowWidth + 2, oY - grafDataNormValue[i], rowWidth - 4, grafDataNormValue[i]);
    }
  }

  public String getToolTipText(MouseEvent e) {
    String txt = super.getToolTipText(e);
    int x = e.getX() - oX;
    int y = oY - e.getY();
    // Bars narrower than a pixel (more items than pixels, or no items) have no tooltip.
    if(rowWidth > 0 && x >= 0 && x <= graphicsWidth && y >= 0 && y <= graphicsHeight) {
      // Column under the cursor; the tooltip appears only when the cursor is below the top of that
      // bar.
      int r = x / rowWidth;
      if(r < items && y < grafDataNormValue[r]) {
        txt = format( (double)grafDataValue[r] / (double)unit  );
      }
    }
    return txt;
  }

  String format(double value) {
    String txt = format2.format(value);
    if(unit == 1)
       txt += " байт";
    else if(unit == 1024)
       txt += " Кбайт";
    else if(unit == (1 << 20))
       txt += " Мбайт";
    else if(unit == (1 << 30))
       txt += " Гбайт";
    return txt;
  }
  
}
