/*
 * Draws an optional icon with word-wrapped text under it, inside the component's insets.
 * paintComponent gets the icon's top-left corner from calculateIconPosition, based on the
 * alignment, then stacks at most maximumLines centered text lines below the icon. splitText packs
 * space-separated words into lines and, once the line budget runs out, squeezes the rest into the
 * last line ending in "...". Setters only store values, so changes show at the next paint.
 */
package ning.uploader.swing;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class MultiLineLabel extends JComponent implements ImageObserver {

  public static enum Alignment {
    TOP_LEFT, TOP_RIGHT, TOP_CENTER, 
    CENTER_LEFT, CENTER_RIGHT, CENTER, 
    BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER
  }
  
  private ImageIcon icon=null;
  private String text=null;
  private float lineSpacing=1.0f;
  private int maximumLines=2;
  private Alignment alignment=Alignment.CENTER;
  private boolean selected=false;  
  
  /**
   * Ignores updates for any image except the current icon's; otherwise it repaints while the
   * inherited handler wants more updates and returns that same answer.
   */
  public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height) {
    if (icon==null || icon.getImage()!=img) return(false);
    if (!super.imageUpdate(img, infoFlags, x, y, width, height)) return(false);
    repaint();
    return(true);
  }
  
  public ImageIcon getIcon() { return(icon); }
  public void setIcon(ImageIcon icon) { this.icon=icon; }
  public String getText() { return(text); }
  public void setText(String text) { this.text=text; }
  public float getLineSpacing() { return(lineSpacing); }
  public void setLineSpacing(float lineSpacing) { this.lineSpacing=lineSpacing; }
  public int getMaximumLines() { return(maximumLines); }
  public void setMaximumLines(int maximumLines) { this.maximumLines=maximumLines; }
  public Alignment getAlignment() { return(alignment); }
  public void setAlignment(Alignment alignment) { this.alignment=alignment; }
  public boolean isSelected() { return(selected); }
  public void setSelected(boolean selected) { this.selected=selected; }
    
  public void paintComponent(Graphics g) {
    Rectangle bounds=getInsetBounds();
    Graphics2D g2d=(Graphics2D)g.create();
    FontMetrics fm=g2d.getFontMetrics();
    int border=4;
    if (isOpaque()) {
      g2d.setColor(getBackground());
      g2d.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
    }
    if (isSelected()) {
      Insets insets=getInsets();
      g2d.setColor(new Color(196,196,196));
      // Rounded grey highlight with 10-pixel corner arcs, painted before the icon and text so it
      // sits behind them.
      g2d.fillRoundRect(insets.left,insets.top,bounds.width+1,bounds.height+1,10,10);
    }
    Point iconPosition=calculateIconPosition(fm);
    if (icon!=null) icon.paintIcon(this,g,iconPosition.x,iconPosition.y);
    if (text!=null) {
      g2d.setFont(getFont());
      g2d.setColor(getForeground());
      // Text starts at the icon's bottom edge, or at the icon position itself when there is no
      // icon.
      float y=iconPosition.y+(icon==null ? 0 : icon.getIconHeight());
      for (String line : splitText(text,fm,bounds.width-(border*2),maximumLines)) {
        // The baseline moves down before each draw, so with ascent 12 and spacing 1.0 the first
        // line sits 12 pixels below the start.
        y+=lineSpacing*fm.getAscent();
        // Centers inside the width minus a 4-pixel margin on each side, with integer division:
        // width 100 and a 40-pixel line give (100-8-40)/2+4 = 30.
        float x=(bounds.width-(border*2)-fm.stringWidth(line))/2+border;
        g2d.drawString(line,x,y);
      }
    }
    g2d.dispose();
  }
  
  private Rectangle getInsetBounds() {
    Rectangle bounds=new Rectangle(getSize());
    Insets insets=getInsets();
    bounds.x+=insets.left;
    bounds.width-=insets.left+insets.right;
    bounds.y+=insets.top;
    bounds.height-=insets.top+insets.bottom;
    return(bounds);
  }
  
  private float getTextHeight(FontMetrics fm) {
    // Reserves room for all maximumLines lines even when fewer are drawn: spacing 1.0, ascent 12
    // and two lines give 24.
    return(lineSpacing*fm.getAscent()*maximumLines);
  }
  
  private Point calculateIconPosition(FontMetrics fm) {
    Rectangle bounds=getInsetBounds();
    Point iconPosition=new Point(0,0);
    // Left alignments keep x at 0, and center and right ones shift it by half or all of the width
    // the icon leaves free.
    switch (alignment) {
      case TOP_CENTER: case BOTTOM_CENTER: case CENTER: 
        iconPosition.x+=(bounds.width-(icon==null ? 0 : icon.getIconWidth()))/2;
        break;
      case TOP_RIGHT: case BOTTOM_RIGHT: case CENTER_RIGHT:
        iconPosition.x+=bounds.width-(icon==null ? 0 : icon.getIconWidth());
        break;
    }
    switch (alignment) {
      case BOTTOM_CENTER: case BOTTOM_RIGHT: case BOTTOM_LEFT:
        iconPosition.y+=bounds.height-(icon==null ? 0 : icon.getIconHeight());
        break;
      case CENTER: case CENTER_RIGHT: case CENTER_LEFT:
        // Centers icon and reserved text height together, and the float is truncated into the int
        // y: height 100, icon 32 and text 24 give 22. Top alignments keep y at 0.
        iconPosition.y+=(bounds.height-(icon==null ? 0 : icon.getIconHeight())-getTextHeight(fm))/2.0f;
        break;
    }
    return(iconPosition);
  }
  
  protected List<String> splitText(String text,FontMetrics fm,int width,int maximumLines) {
    List<String> lines=new ArrayList<String>();
    // Splitting on single spaces leaves empty strings for repeated spaces, and a null text yields
    // an empty list.
    if (text!=null) splitText(text.split(" "),0,fm,lines,width,maximumLines);
    return(lines);
  }
  
  private void splitText(String[] words,int wordIndex,FontMetrics fm,List<String> lines,int width,int maximumLines) {
    // Requiring "..." to fit also guarantees that the trimming loops below stop, at worst with an
    // empty prefix.
    if (wordIndex<words.length && width>=fm.stringWidth("...")) {
      // With the line budget spent, the next word joins the last line, which is cut one character
      // at a time until it fits with "...", and recursion ends.
      if (maximumLines<=0 && !lines.isEmpty()) {
        String line=lines.get(lines.size()-1)+" "+words[wordIndex];
        while (fm.stringWidth(line+"...")>width) line=line.substring(0,line.length()-1);
        lines.set(lines.size()-1,line+"...");
      } else {
        StringBuilder line=new StringBuilder();
        // Measures the packed words, trailing space included, plus the next word, so a word joins
        // only if the whole line still fits.
        while (wordIndex<words.length && fm.stringWidth(line.toString()+words[wordIndex])<=width) {
          line.append(words[wordIndex]).append(" ");
          wordIndex+=1;
        }
        // A first word wider than the line is shortened with "..." and takes the line alone.
        if (line.length()==0) {
          String word=words[wordIndex];
          while (fm.stringWidth(word+"...")>width) word=word.substring(0,word.length()-1);
          lines.add(word+"...");
          wordIndex+=1;
        } else {
          line.deleteCharAt(line.length()-1);
          lines.add(line.toString());
        }
        while (wordIndex<words.length && words[wordIndex].length()==0) wordIndex+=1; // skip over empty words
        // Each level uses one line: starting from 2, the third call gets 0 and truncates into the
        // second line if words remain.
        splitText(words,wordIndex,fm,lines,width,maximumLines-1);
      }
    }
  }
  
}
