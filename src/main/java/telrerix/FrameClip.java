/*
 * Slices a PNG into animation frames and draws one frame at a time, optionally mirrored and with a
 * coloured fill beside it. The grid constructor either cuts each frame into its own image or keeps
 * the whole sheet and records each frame's origin. The scaling constructor instead builds a
 * shrinking sequence from one image, with optional per-frame tinting, and fills the tints,
 * frameWidths and frameHeights that the fill in drawFrameAt reads. drawFrame unpacks a
 * nibble-packed anchor and hands off to drawFrameAt. drawFrameAt overwrites frameWidth and
 * frameHeight with the drawn frame's size, so those fields hold the size of whichever frame was
 * last loaded or drawn.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameClip {
    
    // variables 
    public int frameCount;
    /**
     * Default per-frame size; replaced per frame from frameWidths/frameHeights whenever those
     * arrays exist, both while loading and on every draw.
     */
    public int frameWidth;	// frame de ancha
    public int frameHeight; // frame de largo 
    
    /**
     * Per-frame sizes; when given to the grid constructor, their length overrides fCountGrid.
     */
    public int[] frameWidths;  		 
    public int[] frameHeights; 
    
    /**
     * Sheet mode only: the top-left corner of each frame inside the sheet image, filled by the
     * grid walk.
     */
    private int[] frameXs=null;
    private int[] frameYs=null;    
    
    /**
     * Without a sheet, holds one image per frame. With a sheet, index 0 holds the whole sheet and
     * index 1 the mirrored sheet.
     */
    private Image[] frames; // array con los frames del clip 
    private Image[] mirroredFrames; // array con los frames invertidos del clip 
    private boolean mirrored; // indica si el mClip permite inversión 
    private boolean sheet;
    /**
     * Width of the play area; used as the fill width and when drawFrameAt restores the clip after
     * a sheet draw.
     */
    private final int clipWidth = 128;
    /**
     * Read from PMIDlet.screenSize when the object is built, so later changes to screenSize do not
     * reach it.
     */
    private final int clipHeight = PMIDlet.screenSize;
    /**
     * Set true only by the scaling constructor; the grid constructor leaves it false.
     */
    public boolean ready = false;
    /**
     * When true, drawFrameAt paints a tints-coloured rectangle next to the frame; tints is filled
     * only by the scaling constructor.
     */
    public boolean clipped = false;
    private String clipName;
    public int [] tints; // arrays con los colores de capping (para aplicar a los frames despues de pintados)
    public int drawOffset = 0;// margen horizontal del relleno de capping
    public int baseline = 0;
      
  public FrameClip (String path, 
										 int fCountGrid,
									   int lenX,
										 int w,
										 int h,
									   int[] wArray, 
									   int[] hArray, 
										 boolean optMirroring, 
										 boolean optSharedBitmap)
  {										
	  											
	  	Image image = null;
      System.gc();
      long heapsize_after, heapsize_before = Runtime.getRuntime().freeMemory();
		  this.clipName = path;			
		  this.mirrored = optMirroring;
		  this.sheet = optSharedBitmap;
		  this.frameWidth = w; 
		  this.frameHeight = h; 
		  this.frameWidths = wArray;
		  this.frameHeights = hArray;
		  this.frameCount = fCountGrid;
		  
		  int tempX = 0, tempY = 0, rowHeight=0, column=0;		
						    
    try{
		  	image = Image.createImage ("/telrerix/png/" + path +".png"); 
		   } catch ( Exception e ) {
				image = null;
		}
		// wArray takes precedence over hArray for the count; if both are null, fCountGrid is used.
		if (this.frameWidths != null)
  	{			
  		this.frameCount = this.frameWidths.length;			
  	} 
  	else if (this.frameHeights != null)
  	{			
  		this.frameCount = this.frameHeights.length;			
  	}					
  	// crear un array "source"		
  	int[] source;
  	
		if (!this.sheet)
		{		
			this.frames = new Image [this.frameCount];
			if ( this.mirrored)
			{
				this.mirroredFrames = new Image [this.frameCount];							
			}
			else
			{
				this.mirroredFrames=null;						
			}			
		}
		else
		{
			// A sheet needs at most two images: the sheet itself and its mirror.
			int temp_num = 1;
			if (this.mirrored) temp_num = 2;
			this.frames = new Image [temp_num];
			this.frameXs=new int[this.frameCount];
			this.frameYs=new int[this.frameCount];
		} 
	
		// Walks the frames left to right in rows of lenX, and each row is as tall as its tallest
		// frame. For example, with lenX 2 and frames of 10×8, 12×6 and 9×5, the origins are (0,0),
		// (10,0) and then (0,8).
		for (int i = 0; i< this.frameCount; i++ )
		{  		
			if (this.frameWidths != null)
			{
				this.frameWidth = this.frameWidths[i];
			}
			if (this.frameHeights != null)
			{
				this.frameHeight = this.frameHeights[i];
			}		
			if (!this.sheet)
			{				
				// Copies the frame's rectangle out of the sheet with a scanlength equal to the
				// frame width, so source is a tight frameWidth×frameHeight buffer.
				source = new int[(this.frameWidth)*(this.frameHeight)];
				image.getRGB(source,0,this.frameWidth,tempX, tempY ,this.frameWidth,this.frameHeight );
				
				this.frames[i] = Image.createRGBImage(source, this.frameWidth, this.frameHeight, true);						
				if (this.mirrored)
				{
					source = mirrorRows(source, this.frameWidth);
					this.mirroredFrames[i] = Image.createRGBImage(source, this.frameWidth, this.frameHeight, true);						
				}					
				
			}
			if (this.sheet)
			{
				this.frameXs[i]=tempX;
				this.frameYs[i]=tempY;
			}
			
			// avanzar offset de frame 
			tempX = tempX + this.frameWidth;	
			rowHeight = Math.max(rowHeight,this.frameHeight);						
			
			if ( column < lenX-1 )
			{
				 column++;
			}
			else
			{					
				tempX = 0;					
				tempY = tempY + rowHeight;										
				column = 0;				
				rowHeight = 0;							
			}	
		
		}
		
		if (this.sheet)
		{
			this.frames[0]=	image;	
			if (this.mirrored)
			{
				try
				{
					// The mirrored sheet is a separate file named <path>_f.png; if it cannot be
					// loaded, mirroring is turned off instead of failing the clip.
					this.frames[1]= Image.createImage ("/telrerix/png/" + path +"_f.png"); 
				} catch ( Exception e ) {
					this.mirrored = false;
					this.frames[1]=null;
				}	
			}
		}
		
		image = null;
		source = null;				
		this.ready	=	false;
	
		 System.gc();
		 heapsize_after = Runtime.getRuntime().freeMemory();
		 System.out.println("creado mclip "+this.clipName+" tradicional; memoria empleada: "+((heapsize_before-heapsize_after)/8));
  }
  
  /**
   * Blends each fully opaque pixel toward intColor1 by blend = initial + step*steps percent. For
   * example, 20 + 10*3 gives a 50% mix. Pixels that are not fully opaque become 0. When collision
   * is nonzero, pixels within collision of intColor2 on every channel keep their colour.
   */
  private final int[] tintPixels (int initial, int step, int steps, int intColor1,int[] source, int intColor2, int collision) {
		int rojootro = (intColor1 & 0x00ff0000 ) >> 16	;
		int verdeotro = (intColor1 & 0x0000ff00 ) >> 8;  
		int azuloteotro = intColor1 & 0x000000ff;
		// 
		int rojootroTFinal = (intColor2 & 0x00ff0000 ) >> 16	;
		int verdeotroTFinal = (intColor2 & 0x0000ff00 ) >> 8;  
		int azuloteotroTFinal = intColor2 & 0x000000ff;  
	  
		// Works in place: source is overwritten and the same array is returned.
		for(int p=0; p< source.length; p++)
		{
			int pixel=source[p] & 0xffffffff;  		  
			int alpha = pixel & 0xff000000;		  
			int rojo = (pixel & 0x00ff0000 ) >> 16;
			int verde = (pixel & 0x0000ff00 ) >> 8;  
			int azulote = pixel & 0x000000ff;  			  
			int capping = 0;	
	
			if (alpha == 0xff000000)
			{						
				
				// Each channel becomes tint*blend/100 + pixel*(100-blend)/100 with integer
				// division, so a blend of 50 takes red 200 toward red 0 and gives 100.
				if (collision == 0 || (Math.abs(rojo-rojootroTFinal)) >= collision || (Math.abs(verde-verdeotroTFinal)) >= collision || (Math.abs(azulote-azuloteotroTFinal)) >= collision ){	
					int blend = initial + (step*steps);  
					capping = alpha | 	(((rojootro *blend/100)+(rojo*(100-blend)/100)) << 16) 
									| 	(((verdeotro*blend/100)+(verde*(100-blend)/100)) << 8) 
									| 	((azuloteotro*blend/100)+(azulote*(100-blend)/100)); 
				} else {
					capping = pixel;
				}  
			}
			source[p] = capping;		    
		}
		return (source);
	}	
  
  
  public final void drawFrame 
  (
  	Graphics g,			
  	int index, 				// frame del mClip a dibujar (primer frame animación === 0)
  	int xx, 					// posición en x
  	int yy, 					// posición en y
  	int flip, 				// si hay que voltear la animación o no (voltear /o/ no voltear)
  	byte anchor 		// anclaje
  // FIN PARAMETROS
  )  // INICIO DEL CUERPO
  {
  	// anchor is sign-extended to int, but drawFrameAt keeps only the two nibbles of its low byte.
  	drawFrameAt (g, index, xx, yy, flip, (int)anchor);	// metodo privado
  } // FIN DEL CUERPO	
  
  private final void drawFrameAt 
  (
   	Graphics g, 
    int index, 
    int xx, 
    int yy, 
    int flip, 
    int anchor
  )
  {     
    int anchorX = Graphics.LEFT;			// alineación en horizontal
  	int anchorY = Graphics.TOP;				// alineación en vertical
  	// The high nibble picks horizontal alignment and the low nibble vertical: 0 is left/top, 1 is
  	// centre, 2 is right/bottom. For example, 0x21 means right edge and vertical centre; any other
  	// value behaves like 0.
  	byte toAnchorX = (byte)(anchor >>4 & 15); //  alineación en horizontal (H / L / R)
  	byte toAnchorY = (byte)(anchor  &15); // alineación en vertical()T / T / B)
  		
  	// A negative index draws nothing; an index past the end is clamped to the last frame.
  	if (index >=0){
  		if (index > this.frameCount-1 ){
  			index = this.frameCount-1;			
  		}		

  		if ( this.frameWidths != null)
   		{ 
   			this.frameWidth = this.frameWidths[index]; 
  		}
  		
  		if ( this.frameHeights != null) 
  		{ 
  			this.frameHeight = this.frameHeights[index]; 
  		}
  		
  		if ( !this.sheet )
  		{ 
  	 		if (toAnchorX == 1 )
  	 		{ 
  	 			anchorX = Graphics.HCENTER; 
  		 	}	
  	 		else if (toAnchorX ==2 )
  	 		{ 
  	 			anchorX = Graphics.RIGHT; 
  		 	}
  		    
  		 	if (toAnchorY == 1 )
  		 	{ 
  		 		anchorY = Graphics.VCENTER; 
  		 	}	
  		 	else if (toAnchorY ==2 )
  		 	{ 
  		 		anchorY = Graphics.BOTTOM ;  
  		 	}		
  		}
  		else
  		{	  		
  		  // A sheet cannot use the drawImage anchor, which would apply to the whole sheet, so the
  		  // offset is done by hand and drawn TOP|LEFT.
  		  if (toAnchorX == 1 ){ 
  	 			xx = xx - ((this.frameWidth)>>1); 
  		 	}	
  	 		else if (toAnchorX ==2 ){ 
  	 			xx = xx - (this.frameWidth); 
  		 	}
  		    
  		 	if (toAnchorY == 1 ){ 
  		 		yy = yy - ((this.frameHeight)>>1); 
  		 	}	
  		 	else if (toAnchorY ==2 ){ 
  		 		yy = yy - (this.frameHeight); 
  		 	}		  		
  		}
  		
  		// The fill is skipped whenever either axis is centred. Its top sits frameHeights[index]
  		// above yy, and it reaches baseline pixels further down.
  		if (this.clipped == true && toAnchorX != 1 && toAnchorY != 1){	 		
  			int offsetX  = xx;	
  			g.setColor(this.tints[index]);
  		 	if (toAnchorX ==2 )
  	 		{ 	
  	 			
  	 			// Right-anchored: the fill runs from x 0 to xx minus the frame width and
  	 			// drawOffset. Otherwise it starts drawOffset pixels short of xx plus the frame
  	 			// width and runs clipWidth wide.
  	 			offsetX = offsetX-(this.frameWidths[index] + this.drawOffset);
  				g.fillRect(0,yy-this.frameHeights[index],offsetX,this.frameHeights[index] + this.baseline);
  		 	}
  			else
  			{
  				offsetX = offsetX + (this.frameWidths[index] - this.drawOffset);
  				g.fillRect(offsetX,yy-this.frameHeights[index],  this.clipWidth,this.frameHeights[index] + this.baseline);
  			} 

  		} 
  		 		
  		try {
  			if ( !this.sheet )
  			{	  		
  		  	// Per-frame mode mirrors only when flip is -1, while sheet mode below mirrors for any
  		  	// nonzero flip.
  		  	if (flip ==-1 && this.mirrored)
  		  	{
  		  		g.drawImage (this.mirroredFrames[index],xx,yy,anchorX|anchorY);
  		  	}
  		 		else	
  		 		{
  			 		g.drawImage (this.frames[index],xx,yy, anchorX|anchorY);
  				}
  			}
  			else
  			{
  				// Clipping to the frame rectangle and shifting the sheet back by the frame's
  				// origin leaves only that frame visible. The clip is then reset to the play area,
  				// replacing any clip the caller had set.
  				g.setClip(xx,yy,this.frameWidth,this.frameHeight);  			
  				if (flip!=0 && this.mirrored){
  					g.drawImage(this.frames[1],xx-this.frameXs[index],yy-this.frameYs[index],Graphics.TOP|Graphics.LEFT);
  				}
  				else{
  					g.drawImage(this.frames[0],xx-this.frameXs[index],yy-this.frameYs[index],Graphics.TOP|Graphics.LEFT);
  				}
  				g.setClip(0,0,clipWidth,this.clipHeight);
  			}
  		  	} catch ( Exception e )
  		    {
  			    System.out.println("error pintando frame "+index+" de mClip"+this.clipName);
  		    }
  		
  	} // cierre del if()
  } // cierre del metodo
  
  // metodo de escalado - MODIFICADO PARA PERMITIR TINTADO ---- (tinte, capping desde y hasta, código de color, código de color a tintar, colisión )	
  public FrameClip (String path, 
												int lenY, 
										    int lenX, 
										    int frameNumber, 
										    boolean optMirroring,
										    int[] tintInfo)
	{
	  System.gc();
      long heapsize_after, heapsize_before = Runtime.getRuntime().freeMemory();
		int fromCap = 0, endCap = 0;	
		int blendStart = 0, blendEnd = 0, ctint1 = 0, ctint2 = 0, colision = 0;
		
		this.frameCount = frameNumber;
		
		if (tintInfo !=null){
			// tintInfo[0] and [1] are percentages of the last frame index: with 11 frames and
			// values 20 and 80, fromCap is 2 and endCap is 8. Entries 5 and 6 are read only when
			// the array is longer than 5.
			fromCap = (((this.frameCount-1)*tintInfo[0])/100);
			endCap = (((this.frameCount-1)*tintInfo[1])/100);	
			blendStart = tintInfo[2];	
			blendEnd = tintInfo[3];	
			ctint1 = tintInfo[4];
			if (tintInfo.length > 5){
				ctint2 = tintInfo[5];
				colision = tintInfo[6];
			} 	 
		} 
		
		this.clipName = path;			
		this.mirrored = optMirroring;
		
		this.frameWidths = new int [this.frameCount]; 
    	this.frameHeights = new int [this.frameCount];
		this.frames = new Image [this.frameCount];
		
		this.tints = new int [this.frameCount];				
		
		if ( this.mirrored)
		{
			this.mirroredFrames = new Image [this.frameCount];			
		}
			    
		Image image=null;
		
	    try{
		  	image = Image.createImage ("/telrerix/png/" + path +".png");
	   } catch ( Exception e ) {
			image = null;
		}		
	  
	    // tamaño de la imagen origen
	   	int h = image.getHeight();
		int w = image.getWidth(); 
		
	    int a = h  * w;
	    // 
	    int [] source = new int [a];
	    
	    // bitmap info init
	    image.getRGB(source,0,w,0 , 0 ,w,h );
	    
	    int scaledHeight = 0;
    	int scaledWidth = 0;
	    
	    int frameH = 0;
		
		// calc scale steps ************************************************************************************************************************************
		
		if ( lenX==0 )
		{
			// escala desde razón de aspecto del "Y"
			scaledWidth = (w * lenY )/h;
		
			// With lenX 0, the width keeps the source aspect ratio: 64×100 scaled to height 20
			// gives 12 after integer division, and it never drops below 1.
			if (scaledWidth <1)
		    {
		    	scaledWidth = 1;
		    }
		}
		else
		{
			scaledWidth = lenX; 
		}	
		
		scaledHeight =lenY;
		
		// The per-frame shrink is kept in 10-bit fixed point. count runs from frameCount-1 down to
		// 0, so the last frame is exactly scaledWidth×scaledHeight and the first is not the full
		// source size: with h 100, lenY 20 and 4 frames, the heights are 80, 60, 40 and 20.
		int x_Scale_step = ((w-scaledWidth) <<10 )/this.frameCount; // escalar tamanio de vector de "srcNum"
		int y_Scale_step = ((h-scaledHeight) <<10 )/this.frameCount;
		// **************************************************************************************************************************************************
		
		int [] pixels;
		int nt = 0;
		int count = this.frameCount-1;
		int capB = 0;
		
		while( nt < frameCount )
		{
			//******* fader 
			frameH = ((scaledHeight <<10) + (y_Scale_step * count))>>10;
			
			int frameW = ( (scaledWidth  << 10) +(x_Scale_step * count))>>10;
			pixels = scaleBitmap(source, w, h, frameW, frameH);
			// tints records each frame's top-left pixel, re-read after tinting, as the colour
			// drawFrameAt fills with.
			this.tints[nt] = pixels[0];
		
			// capar el color de pixels ..
		 	if (tintInfo!=null){
		 		if (endCap > this.frameCount-1)endCap = this.frameCount-1 ;
		 		if (fromCap < 0)fromCap = 0 ;
		 		// The blend grows by a fixed step per capped frame: blendStart 0, blendEnd 60,
		 		// fromCap 2 and endCap 8 give a step of 10, so frames 2 to 8 get blends 0 to 60.
		 		int disminucion = ((blendEnd - blendStart) / Math.max(1, endCap - fromCap));
		 		// nt > fromCap-1 means from fromCap onward; the second test always holds inside
		 		// this loop.
		 		if (nt > fromCap-1 && nt < frameCount ){
		 			pixels = tintPixels(blendStart,disminucion,capB,ctint1,pixels,ctint2,colision ); 
		 			// capB stops growing at endCap, so frames from endCap on keep the final blend.
		 			if (nt < endCap) capB ++; 
		 			this.tints[nt] = pixels[0]; 	
		 		}
		 	}  
			
			this.frames[nt] = Image.createRGBImage (pixels, frameW, frameH, true);	
			//******* fin fader
			
			this.frameWidths[nt] = frameW;
			this.frameHeights[nt] = frameH;
			
			if ( this.mirrored)
			{
				// Mirroring after tinting makes the mirrored frame carry the same tint.
				pixels = mirrorRows(pixels, frameW);
				this.mirroredFrames[nt] = Image.createRGBImage(pixels, frameW, frameH, true); 										
			}
			
			nt++ ; // incrementar variable 
			count --;
		
		}
		pixels = null;
    	source = null;		
		this.ready	=	true;
		System.gc();
		 heapsize_after = Runtime.getRuntime().freeMemory();
		 System.out.println("creado mclip "+this.clipName+" con escalados; memoria empleada: "+((heapsize_before-heapsize_after)/8));
		
	}

	// invierte horizontalmente cada fila de pixels
	private final int[] mirrorRows (int[] source, int imgWidth){	
		// Rows are reversed into a new array, leaving source unchanged; with width 3, a row a,b,c
		// becomes c,b,a.
		int l = source.length/imgWidth;
		int[] flipped = new int[source.length];
		
		for (int h=0;h<l;h++){												
			int srcX = imgWidth-1, dstX = 0;								
			while(srcX > -1){
				flipped[(h*imgWidth)+dstX] = source[(h*imgWidth)+srcX];
				srcX--; 
				dstX++;	
			}
		}
		return (flipped);	 
	}	

	// escalado por vecino más cercano
	private final int[] scaleBitmap (int[] original, int origWidth, int origHeight, int newWidth, int newHeight) {		
		// obtener bitmap origen
		int[] scaled = new int[newWidth * newHeight];		
		// Nearest-neighbour sampling with 8-bit fixed-point ratios: shrinking width 100 to 40
		// gives a ratio of 640, so output column 39 reads source column 39*640>>8 = 97.
		int ratioX = (origWidth << 8) / newWidth;
   		int ratioY = (origHeight << 8) / newHeight;
   		int x2, y2;  
   		for (int i=0;i<newHeight;i++) {
	   		for (int j=0;j<newWidth;j++) {
	    		x2 = ((j*ratioX)>>8) ;
	    		y2 = ((i*ratioY)>>8) ;
	    		scaled[(i*newWidth)+j] = original[(y2*origWidth)+x2] & 0xffffffff;
	   		}
		}		
		return scaled;
	}
  
}
