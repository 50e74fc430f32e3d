/*
 * Draws text from a bitmap font strip, where each glyph is a slice of one image, and also serves
 * as a scrollable word-wrapped text panel and as a left/right option selector. setCharTable must
 * run before any measuring or drawing, since every width and image offset comes from its tables.
 * For a panel, setBox fixes the box and scroll bar, setText splits a string into lines sized
 * to that box, then drawScrolled or drawPanel draw lines from scrollIndex while scrollUp and
 * scrollDown move the window and thumb. For a selector, setOptions sizes the menu and drawOptions
 * draws the current item between blinking arrows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Font font;
	private boolean useFont;
	private int textColor;
	public int height,width,x,y,textTop;
	private int arc,textLeft,fillColor,borderColor,top;
	private boolean backgroundVisible,scrollBarVisible;
	private int barX,barY,padding,barWidth,capSize,trackColor,thumbColor,scrollColor;
	private int thumbY,scrollStep,thumbExtra,trackHeight,charSpacing,lineGap,visibleLines,scrollIndex,scrollAmount;
	private int arrowY,leftEdge,rightArrowX,textX,textY,blinkInterval,blinkCounter,itemSpacing,arrowWidth,arrowHeight,blinkPhase;
	private static char wordSeparator=' ',lineBreakChar='#';
	public int lineCount;
	private String[] lines;
	private byte lineHeight;
	private Image fontImage;
	/**
	 * Both tables are indexed by character code; characters never listed in setCharTable keep
	 * width 0 and offset 0, so they draw and measure as nothing.
	 */
	private byte[] charWidths = new byte[256];
	private short[] charOffsets = new short[256];
	private String[] items;
	public int optionsWidth,selectedIndex;
	private Image arrowImage;
	
	public final void toggleBackground(){
		backgroundVisible=!backgroundVisible;
	}
	
	public final void toggleScrollBar(){
		scrollBarVisible=!scrollBarVisible;
	}
	
	public BitmapFont(int[] chars,int[] charWidths,byte lineHeight,Image fontImage){
		setCharTable(chars,charWidths,lineHeight,fontImage);
	}
	
	public BitmapFont(int x,int y,int width,int height,int arc,int top,int fillColor,int borderColor,int barWidth){
		setBox(x,y,width,height,arc,top,fillColor,borderColor,barWidth);
	}
	
	public final void setBox(int px,int py,int pw,int ph,int pArc,int pTop,int pFill,int pBorder,int pBar){
		x=px;
		y=py;
		height=ph;
		width=pw;
		arc=pArc;
		fillColor=pFill;
		borderColor=pBorder;
		top=pTop;
		textTop=top;
		textLeft=top;
		padding=1;
		barWidth=pBar;
		// capSize is the side of the square end caps drawn inside the bar, barWidth less one
		// padding on each side, e.g. a barWidth of 8 gives 6.
		capSize=barWidth-(padding<<1);
		barY=y;
		trackHeight=height;
		// The scroll bar takes the rightmost barWidth pixels of the panel, and wrapping and
		// centring treat only width minus barWidth as usable.
		barX=x+width-barWidth;
		trackColor=1118481;
		thumbColor=16626731;
		scrollColor=thumbColor;
		backgroundVisible=scrollBarVisible=true;
	}
	
	public final void setText(String str,int spacing,int gap,int step){
		charSpacing=spacing;
		lineGap=gap;
		scrollAmount=step;
		// Whole lines that fit the box, e.g. height 100 with lineHeight 12 and gap 2 gives 7.
		visibleLines=height/(lineHeight+lineGap);
		scrollIndex=0;
		// The thumb starts just below the top end cap.
		thumbY=y+capSize+(padding<<1);
		int maxWidth = width-barWidth;
		int lineWidth=0;
		int lineStart=0;
		int lastBreak=0;
		lineCount=0;
		// first pass: count the wrapped lines
		for (int i=0;i<str.length(); i++){
			// Each character adds its glyph width plus spacing; only a space or the '#' marker can
			// end a line.
			lineWidth+=charWidths[str.charAt(i)]+charSpacing;
			if((str.charAt(i)==wordSeparator|str.charAt(i)==lineBreakChar)){
				// A space reached before the width limit becomes the candidate break; on overflow
				// or at '#' the line ends at the last candidate and scanning restarts after it.
				// The second pass repeats this rule exactly, so the two loops must stay identical
				// or lines will not match lineCount.
				if((lineWidth<maxWidth)&&(str.charAt(i)!=lineBreakChar))
					lastBreak=i;
				else{
					System.out.println(str.substring(lineStart,lastBreak));
					lineWidth=0;
					i=lineStart=lastBreak+1;
					lineCount++;
				}
			}
		}
		// Leftover text wider than the box is split at the last space into two final lines.
		if(lineWidth>0){
			if(lineWidth>maxWidth){
				System.out.println(str.substring(lineStart,lastBreak));
				System.out.println(str.substring(lastBreak+1,str.length()));
				lineCount+=2;
			}else{
				System.out.println(str.substring(lineStart,str.length()));
				lineCount++;
			}
		}
		lines = new String[lineCount];
		lineWidth=lineStart=lastBreak=0;
		// The thumb length shares the space between the caps among the scroll positions, e.g.
		// height 100, padding 1, capSize 6, 20 lines, 8 visible, step 2 gives 84/(12/2+1) = 12;
		// scrollAmount must be nonzero whenever lines exceed visibleLines.
		if(lineCount-visibleLines>0)scrollStep=(height-(padding<<2)-(capSize<<1))/((lineCount-visibleLines)/scrollAmount+1);
		else scrollStep=0;
		int line=0;
		// second pass: store the wrapped lines
		for (int i=0;i<str.length(); i++){
			lineWidth+=charWidths[str.charAt(i)]+charSpacing;
			if (str.charAt(i)==wordSeparator|str.charAt(i)==lineBreakChar)
				if (lineWidth<maxWidth&&str.charAt(i)!=lineBreakChar)
					lastBreak=i;
				else{
					lines[line]=str.substring(lineStart,lastBreak);
					lineWidth=0;
					i=lineStart=lastBreak+1;
					line++;
				}
		}
		if(lineWidth>0){
			if(lineWidth>maxWidth){
				lines[lineCount-2]=str.substring(lineStart,lastBreak);
				lines[lineCount-1]=str.substring(lastBreak+1,str.length());
			}else lines[lineCount-1]=str.substring(lineStart,str.length());
		}
	}
	
	public final void setCharTable(int[] chars,int[] charWidths,byte lineHeight,Image fontImage){
		this.fontImage=fontImage;
		this.lineHeight=lineHeight;
		int charOffsetAcc = 0;
		// Glyphs sit side by side in the strip in chars order, so each offset is the sum of the
		// earlier widths, e.g. with the large widths 'A' is at 0, 'B' at 12 and 'C' at 23; each
		// code must be under 256 to fit the tables.
		for (int i=0; i<chars.length; i++){
			this.charWidths[chars[i]]=(byte)charWidths[i];
			this.charOffsets[chars[i]]=(short)charOffsetAcc;
			charOffsetAcc+=this.charWidths[chars[i]];
		}
	}

	private void drawText(Graphics graphics,int destX,int destY,String str,int spacing) {
		int offsetAcc = 0;
		int i=0;
		int clipRight = x+width;
		int clipBottom = y+height;
		
		if(!useFont) {
			for (i=0; i<str.length(); i++){
				int charWidth = charWidths[str.charAt(i)];
				int clipXTmp = destX+offsetAcc;
				int clipWidthTmp = charWidth;
				int clipYTmp = destY;
				int clipHeightTmp = lineHeight;
				
				// Drawing stops at the first glyph that starts left of the panel.
				if(clipXTmp<x)return;
				// Glyphs are trimmed at the panel's right edge and the line is trimmed at its top
				// or bottom edge, so partly scrolled lines show only their inside part.
				if(clipXTmp+clipWidthTmp>clipRight)clipWidthTmp-=clipXTmp+clipWidthTmp-clipRight;
				if(destY<y) {clipYTmp+=y-destY;clipHeightTmp-=y-destY;}
				else if(destY+clipHeightTmp>clipBottom)clipHeightTmp-=destY+clipHeightTmp-clipBottom;
					
				graphics.setClip(clipXTmp,clipYTmp,clipWidthTmp,clipHeightTmp);					
				// The clip exposes one glyph cell while the whole strip is drawn shifted left by
				// the glyph's offset; anchor 20 is TOP|LEFT.
				graphics.drawImage(fontImage,clipXTmp-charOffsets[str.charAt(i)],destY, 20);
				offsetAcc+=charWidth+spacing;
			}
		}else{
			for(i = 0; i < str.length(); i++){
				int charWidth = font.charWidth(str.charAt(i));
				int clipXTmp = destX+offsetAcc;
				int clipWidthTmp = charWidth;
				int clipYTmp = destY;
				int clipHeightTmp = lineHeight;
				
				if(clipXTmp<x)return;
				if(clipXTmp+clipWidthTmp>clipRight)clipWidthTmp-=clipXTmp+clipWidthTmp-clipRight;
				if(destY<y) {clipYTmp+=y-destY;clipHeightTmp-=y-destY;}
				else if(destY+clipHeightTmp>clipBottom)clipHeightTmp-=destY+clipHeightTmp-clipBottom;
					
				graphics.setClip(clipXTmp,clipYTmp,clipWidthTmp,clipHeightTmp);
				graphics.drawChar(str.charAt(i),clipXTmp,destY,20);				
				offsetAcc+=charWidth+spacing;
			}
		}
	}
	
	public final void drawString(Graphics graphics,int destX,int destY,String str,int spacing){
		int off = 0;
		for (int j=0; j<str.length(); j++){
			int charWidth=charWidths[str.charAt(j)];
			int clipX=destX+off;
			graphics.setClip(clipX,destY,charWidth,lineHeight);
			graphics.drawImage(fontImage,clipX-charOffsets[str.charAt(j)],destY,20);
			off+=charWidth+spacing;
		}
	}
	
	public final void drawScrolled(Graphics g) {
		drawFrame(g);
		int linesToDraw=visibleLines;
		if(lineCount<visibleLines)
			linesToDraw=lineCount;
		// Draws at most visibleLines lines, starting from scrollIndex.
		for (int i=0;i<linesToDraw;i++)
			drawText(g,x+textLeft,y+textTop+i*(lineHeight+lineGap),lines[scrollIndex+i],charSpacing);
	}
	
	public final void drawPanel(Graphics g){
		drawFrame(g);
		int linesToDraw=visibleLines;
		if(lineCount<visibleLines) linesToDraw=lineCount;
		g.setColor(textColor);
		for (int j=0;j<linesToDraw;j++)
			drawText(g,x+textLeft+centerOffset(lines[scrollIndex+j]),y+textTop+j*(lineHeight+lineGap),lines[scrollIndex+j],charSpacing);
	}
	
	private int measureText(String str) {
		int textWidth=0,i=0;
		if(!useFont)
			for(i=0;i<str.length();i++)
				textWidth+=charWidths[str.charAt(i)]+charSpacing;
		else
			for(i=0;i<str.length();i++)
				textWidth+=font.charWidth(str.charAt(i))+charSpacing;
		return textWidth;
	}
	
	public final int stringWidth(String str,int spacing) {
		int textWidth=0,i=0;
		if(!useFont)
			for(i=0;i<str.length();i++)
				textWidth+=charWidths[str.charAt(i)]+spacing;
		else
			for(i=0;i<str.length();i++)
				textWidth+=font.charWidth(str.charAt(i))+spacing;
		return textWidth;
	}
	
	private int centerOffset(String s1){
		// Half the free width left of the scroll bar, e.g. width 120, barWidth 8, text 60 gives
		// 26.
		return (width-barWidth-measureText(s1))>>1;
	}
	
	public final void scrollUp(){
		if(scrollAmount<=0) return;
		scrollIndex-=scrollAmount;
		// Each scroll moves the thumb by one thumb length plus thumbExtra, clamped below the top
		// cap.
		thumbY-=scrollStep+thumbExtra;
		if(scrollIndex<0)
			scrollIndex=0;
		if(thumbY<barY+capSize+(padding<<1))
			thumbY=barY+capSize+(padding<<1);
	}
	
	public final void scrollDown(){
		if(scrollAmount<=0) return;
		scrollIndex+=scrollAmount;
		thumbY+=scrollStep+thumbExtra;
		if(lineCount-(scrollIndex+visibleLines)<=0)
			scrollIndex=lineCount-visibleLines;
		if(scrollIndex<0)
			scrollIndex=0;
		// Lowest thumb top, so the thumb ends one padding above the bottom end cap.
		int i=barY+trackHeight-(scrollStep+padding)-(capSize+padding);
		if(thumbY>i)
			thumbY=i;
	}
	
	public final void drawFrame(Graphics graphics){
		if(!backgroundVisible){paintScrollBar(graphics);return;}
		// The clip is one pixel larger on each side so the rounded border is not cut off.
		graphics.setClip(x-1,y-1,width+2,height+2);
		graphics.setColor(fillColor);
		graphics.fillRoundRect(x,y,width,height,arc,arc);
		graphics.setColor(borderColor);
		graphics.drawRoundRect(x,y,width,height,arc,arc);
		paintScrollBar(graphics);
	}
	
	private void paintScrollBar(Graphics graphics) {
		if(!scrollBarVisible)
			return;
		graphics.setClip(barX,barY,barWidth,height);
		graphics.setColor(trackColor);
		graphics.fillRect(barX,barY,barWidth,trackHeight);
		graphics.setColor(thumbColor);
		graphics.fillRect(barX+padding,barY+padding,capSize,capSize);
		graphics.fillRect(barX+padding,barY+trackHeight-capSize-padding,capSize,capSize);
		graphics.setColor(scrollColor);
		// The thumb is drawn scrollStep pixels long, matching the length worked out in setText.
		graphics.fillRect(barX+padding,thumbY,capSize,scrollStep);
	}
	
	public final void setOptions(String[] items,int x,int y,int spacing,int padding,Image arrow,int selectedIndex,int blinkInterval){
		this.items=items;
		optionsWidth=0;
		this.arrowImage=arrow;
		this.selectedIndex=selectedIndex;
		this.blinkInterval=blinkInterval;
		itemSpacing=spacing;
		// The arrow image holds the left arrow in its left half and the right arrow in its right
		// half; paintSelector clips to one half per side.
		arrowWidth=this.arrowImage.getWidth()>>1;
		arrowHeight=7;
		blinkCounter=0;
		for (int i=0; i<this.items.length; i++)
			if (stringWidth(this.items[i],spacing)>optionsWidth)
				optionsWidth=stringWidth(this.items[i],spacing);
		// optionsWidth is the widest item plus padding on both sides plus room for both arrow halves.
		optionsWidth += (padding<<1)+this.arrowImage.getWidth();
		textY=y;
		// Subtraction binds tighter than >>, so this centres the item: x + (optionsWidth - itemWidth)
		// / 2.
		textX=x+(optionsWidth-stringWidth(this.items[this.selectedIndex],spacing)>>1);
		leftEdge = x;
		rightArrowX=x+optionsWidth-arrowWidth;
		// Centres the fixed 7-pixel arrow on the text line, e.g. lineHeight 13 gives an offset of
		// 3.
		arrowY=textY+(lineHeight-arrowHeight>>1);
	}
	
	public final void drawOptions(Graphics graphics,boolean hasArrows){
		if (hasArrows){
			graphics.setClip(leftEdge+blinkPhase,arrowY,arrowWidth,arrowHeight);
			graphics.drawImage(arrowImage,leftEdge+blinkPhase, arrowY, 20);
			graphics.setClip(rightArrowX-blinkPhase,arrowY,arrowWidth,arrowHeight);
			graphics.drawImage(arrowImage,rightArrowX-blinkPhase-arrowWidth,arrowY,20);
		}
		drawString(graphics,textX,textY,items[selectedIndex],itemSpacing);
		// The counter runs from blinkInterval down past zero, so blinkPhase flips between 0 and 1
		// every blinkInterval + 2 calls, nudging both arrows one pixel inward and back.
		if (blinkCounter--<0){
			blinkCounter=blinkInterval;
			blinkPhase++;
			blinkPhase &= 1;
		}
	}
	
	public final int nextOption() {
		selectedIndex++;
		// Selection stops at the last item instead of wrapping, and the new item is re-centred.
		selectedIndex=selectedIndex>items.length-1?items.length-1:selectedIndex;
		textX=leftEdge+(optionsWidth-stringWidth(items[selectedIndex],itemSpacing)>>1);
		return selectedIndex;
	}
	
	public final int previousOption() {
		selectedIndex--;
		selectedIndex=selectedIndex<0?0:selectedIndex;
		textX=leftEdge+(optionsWidth-stringWidth(items[selectedIndex],itemSpacing)>>1);
		return selectedIndex;
	}
	
	public final  void setOptionsX(int x){
		leftEdge=x;
		textX=leftEdge+(optionsWidth-stringWidth(items[selectedIndex],itemSpacing)>>1);
		rightArrowX=x+optionsWidth-arrowWidth;
	}
	
	public final  void setOptionsY(int topY){
		textY=topY;
		arrowY=textY+(lineHeight-7>>1);
	}
}
