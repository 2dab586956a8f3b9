import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation state over the shared tables in a Level. An animation row holds [1] the sequence
 * length, [2] a timed flag of 1, [3] a transform 0..7, and from [4] the frame ids. In a timed row
 * the ids come in pairs of id and delay in ms. A frame row holds [1] the module count, [2] the box
 * count, [3] flags, and [4..7] the top, bottom, left and right edges. From [8] it holds 4 values
 * per module, then 4 per box, then 2 per point.
 */
public class Sprite
{

	/**
	 * Magic number. Integer representation of 'SPRX'
	 */
	public static final int MAGIC_SPRX   	= 1397772888;

	/////Format version////////////
	public static final int FORMAT_VERSION  = 33;
	public static final int FORMAT_REVISION = 1;

	/////Transformations (same values as the MIDP Sprite transforms)////
	public static final int TRANS_NONE           = 0;
	public static final int TRANS_ROT90          = 5;
	public static final int TRANS_ROT180         = 3;
	public static final int TRANS_ROT270         = 6;
	public static final int TRANS_MIRROR         = 2;
	public static final int TRANS_MIRROR_ROT90   = 7;
	public static final int TRANS_MIRROR_ROT180  = 1;
	public static final int TRANS_MIRROR_ROT270  = 4;

	////Animation constants/////////////
	/**
	 * Animation playback forward
	 */
	public static final int ANIM_FORWARD   	= 0;
	public static final int ANIM_BACKWARD  	= 1;
	public static final int ANIM_PING_PONG 	= 2;
	public static final int ANIM_ONCE      	= 3;
	/////Animation Constants////////////
	
	
	/////Sequence Constants////////////
	/** 
	 * Sequence begin constant
	 */
	public  static final int SEQ_FIRST  = 0;			
	public  static final int SEQ_NEXT     = 1;
	public  static final int SEQ_PREVIOUS = 2;
	public  static final int SEQ_LAST     = 3;
	public  static final int SEQ_CURRENT  = 4;
	/////Sequence Constants////////////


	/**
	 * Length of the header of a frame in the frame data
	 */
	public static final int BLOCK_SIZE = 8;
	
	
	/////Sequence Modes////////////
	public static final int MODE_ONCE = 1;
	/**
	 * Compound Mode DirectionLoop
	 */
	public static final int MODE_LOOP = 2;
	public static final int MODE_PING_PONG = 3;
	public static final int MODE_REVERSE = 4;
	public static final int MODE_REVERSE_LOOP = 5;
	public static final int MODE_REVERSE_PING_PONG = 6;
	public static final int MODE_RANDOM = 7;
	/////Sequence Modes////////////
	
	
	////Direction contsants/////			
	public static final int DIR_COUNT    = 4;
	public static final int DIR_RIGHT    = 1;
	public static final int DIR_FLIP_X   = 2;
	public static final int DIR_FLIP_Y   = 3;
	//////////////////////////////


	/////Collision modes////////////
	public static final int COLLIDE_OVERLAP = 1;
	public static final int COLLIDE_CONTAIN = 2;

	/**
	 * Number of values that describe one module of a frame
	 */
	private static final int MODULE_ENTRY_SIZE = 4;
	
	
	/**
	 * Transformations table 8x8:
	 * result of combining a module transform (row)
	 * with the transform of the animation (column)
	 */
	public static final int TRANSFORMS[][] = {
		{ 0, 1, 2, 3, 4, 5, 6, 7 }, //TRANS_NONE
		{ 1, 0, 3, 2, 5, 4, 7, 6 }, //TRANS_MIRROR_ROT180
		{ 2, 3, 0, 1, 6, 7, 4, 5 }, //TRANS_MIRROR
		{ 3, 2, 1, 0, 7, 6, 5, 4 }, //TRANS_ROT180
		{ 4, 6, 5, 7, 0, 2, 1, 3 }, //TRANS_MIRROR_ROT270
		{ 5, 7, 4, 6, 1, 3, 0, 2 }, //TRANS_ROT90
		{ 6, 4, 7, 5, 2, 0, 3, 1 }, //TRANS_ROT270
		{ 7, 5, 6, 4, 3, 1, 2, 0 }, //TRANS_MIRROR_ROT90
	};	
	
	
	///DIRECTIONS TABLE/////////
	public static final int DIRECTION_TABLE[][] ={
			//                               ROTATE_LEFT  ROTATE_RIGHT  FLIP_X  FLIP_Y
				{6, 5, 2, 1},//TRANS_NONE
				{7, 4, 3, 0},//TRANS_MIRROR_ROT180
				{4, 7, 0, 3},//TRANS_MIRROR
				{5, 6, 1, 2},//TRANS_ROT180
				{1, 2, 5, 6},//TRANS_MIRROR_ROT270
				{0, 3, 4, 7},//TRANS_ROT90
				{3, 0, 7, 4},//TRANS_ROT270
				{2, 1, 6, 5} //TRANS_MIRROR_ROT90
				};



	/**
	 * Number of animations of the spritetable
	 */
	int animationCount      = 0;
	
	/**
	 * Number of the modules of the spritetable
	 */
	int frameCount      = 0;
	
	
	//current animation state
	int startIndex      = ANIM_FORWARD;
	int animIndex       = ANIM_FORWARD;
	int sequenceIndex   = SEQ_FIRST;
	
	//position offset
	int offsetX 		= 0;
	int offsetY			= 0;
	
	
	//visibility of sprite
	//end of sequence flag
	//frame timer state
	boolean visible   = false;
	boolean loopFinished = false;
	long lastTickTime = 0L;
	boolean delayRunning = false;
	boolean paused    = false;
        
        
        boolean isLoop = false;
        // script flags of the menu and intro animations
        boolean started = false;
        boolean finished = false;
        boolean mirrored = false;
        

	private Level data;
	
	
	
	/**
	 * Copies the Level's start values. The animation and frame tables stay shared, so setTransform
	 * changes them for every Sprite built on the same Level.
	 */
	public Sprite (Level level) 
	{	
		if (level == null)
			throw new NullPointerException("SpriteXData is null!");

		
		data           = level;      		
		animationCount     = data.animationCount;	//animation count
		frameCount    = data.frameCount;		//frame count
		startIndex     = data.startIndex;		//start index of animation
		animIndex      = data.animIndex;		//now animation
		sequenceIndex  = data.sequenceIndex;	//frame in sequence

		offsetX  	= data.offsetX;
		offsetY  	= data.offsetY;		
		visible  	= data.visible;
		lastTickTime    = data.lastTickTime;
		delayRunning = data.updateSuspended;
		paused    = data.paused;          
        }                






	/**
	 * The argument works the other way round from the field: true means play and false means
	 * pause. The tick time is reset only when resuming from a pause, so the paused time does not
	 * count toward the frame delay.
	 */
	public void setPaused(boolean play) 
	        {                
                if (paused && play)
                {
                        lastTickTime = System.currentTimeMillis();
                }
		

		paused = !play;
        }


        
        
	public boolean isPlaying() {					
		return (!paused);		
	}


	
	

    /**
     * Switches animation and restarts it from its first frame. The loop-end counter is reset so
     * checkLoopEnd starts counting again.
     */
    public void setAnimation(int id) 
    {                
			if (id < 0 || id >= animationCount)
				throw new IndexOutOfBoundsException();
			
			
			animIndex = id;	
			sequenceIndex=0;				   
			delayRunning = false;
			advanceCount = 0;
	}
    
    
    public int getAnimation() 
    {                
    	return animIndex;
	}
    
    

    public int getAnimationCount() 
    {                
			return animationCount;		
		
	}	
    
    
    

	/**
	 * The frame must lie within the current animation's sequence length.
	 */
	public void setFrame(int frame)
	{
			if (frame < 0 || frame >= getSequenceLength())
				throw new IndexOutOfBoundsException();

						
			sequenceIndex = frame;
			delayRunning = false;
	}

	

	public int getFrame() {
		return sequenceIndex;
	}




	/**
	 * Method setTransform
	 *
	 * Set affine transformation for current animation
	 */	 
	public void setTransform(int transform) {

			// Only the 8 transforms 0..7 are accepted. The value is written into the shared
			// animation row.
			if  (transform<0 || transform>7)
				throw new IllegalArgumentException();

			data.animations[animIndex][3] = transform;
		
	}





	/**
	 * Method getTransform
	 * Get affine transformation for current animation 
	 */	 
	 public int getTransform() {
			return data.animations[animIndex][3];
	}

	
	 
	 public void rotateRight() {
		  setTransform(DIRECTION_TABLE[getTransform()][DIR_RIGHT]);		 		  			  
	 }
  
	 
	 
	 void rotateLeft() {
		 setTransform(DIRECTION_TABLE[getTransform()][0]);			
	 }

	 
	 
	 void flipX() {
	   setTransform(DIRECTION_TABLE[getTransform()][DIR_FLIP_X]);
	 }

	 
	 
	 void flipY() {	 
		setTransform(DIRECTION_TABLE[getTransform()][DIR_FLIP_Y]);
	 } 
	 
		/**
		 * Counts advances since the last setAnimation. It wraps to 0 once it passes 50, and is set
		 * to the sequence length whenever the sequence returns to frame 0, so every pass ends there.
		 */
		int advanceCount = 0;
	
		
	 
	 public void nextFrame() 
	 {			
		advanceCount++;
		if(advanceCount>50)
			advanceCount=0;
		 
		// Wraps to frame 0, e.g. frame 4 of 5 becomes 0. A sequence of length 0 throws
		// ArithmeticException here.
		sequenceIndex = (sequenceIndex+1)% getSequenceLength();
		if (sequenceIndex == 0)
			advanceCount = getSequenceLength();
		
		
		
		delayRunning=false;
	 }

	 
	 public void checkLoopEnd(){
		// Raised only on the exact tick the counter equals the sequence length, which is once per
		// pass through the sequence.
		if (advanceCount == getSequenceLength())	
			loopFinished = true;
		else 
			loopFinished = false;
				
	 }
	 
	 
	 public void prevFrame() {
		 if (sequenceIndex==0)
			 sequenceIndex=getSequenceLength()-1;
		 else
			 sequenceIndex--;
		
		delayRunning=false;

	}

	 //delayRunning true если ожидание таймера

	 
	 public void update(long now) {	
	 
		 
		 if (!isPlaying())
			 return;
		 
		 
		// Untimed animations never advance here; they move only through nextFrame or prevFrame.
		if (isTimed()) {
				if (!delayRunning) {
					// The first timed call only records the time, so the first frame gets its full
					// delay.
					delayRunning = true;
					lastTickTime    = now;					
				}				
				
				int delay = getFrameDelay();					
				
				// Moves at most one frame per call even when several delays have passed.
				if (now - lastTickTime >= delay) {					
					nextFrame();
					lastTickTime = now;
				}
							 
		}
		 	 	
	 }



	 
	 public void tick() 
	 {
			if (!isPlaying()) 
					return;                
			

			update(System.currentTimeMillis());
			

			checkLoopEnd();
			
	}


	 
	 public int getFrameAt(int index) {
			int result  = -1;			
			
			
			// In timed rows each entry is an id and delay pair, so the id of entry 2 sits at
			// 4+2*2=8.
			if (isTimed())
				result =  data.animations[animIndex][4+index*2];
			else
				result =  data.animations[animIndex][4+index];
			
			
			return result;	
	 }

	 
	 
	 public int getCurrentFrameId() {
			int result  = -1;			
			
			if (isTimed())
				result =  data.animations[animIndex][4+this.sequenceIndex*2];
			else
				result =  data.animations[animIndex][4+this.sequenceIndex];
			
			return result;		
	 }

	 
	 
	 public int getSequenceLength() {
		return data.animations[animIndex][1];
	 }

	 
	 
	 public boolean isTimed() {
		 if(data.animations[animIndex][2]==1)
			 return true;
		 return false;
			
	  }
	  
	  
	 /**
	  * The delay sits just after the id, e.g. entry 2 reads index 9. It is valid only for timed
	  * animations.
	  */
	 public int getFrameDelay() {			
		   return data.animations[animIndex][4+this.sequenceIndex*2+1];				
	 }

	 
		  
	 

	 
	 /***********************/
	 /** GEOMETRY METHODS **/
	 
	 public int getPointX(int index) 
	 {   
			int result       = -1;
			int currentFrame = getCurrentFrameId();
			// Points follow the module and box blocks. With 2 modules and 1 box, point 0 starts at
			// 8+8+4=20. BLOCK_SIZE/2 is the 4 values per module.
			int offset       = BLOCK_SIZE + data.frames[currentFrame][1]*BLOCK_SIZE/2 + data.frames[currentFrame][2]*4 + 2*index;
			
			// The point's x after the transform, as paint places the modules.
			result = transformedX(data.frames[currentFrame][offset], data.frames[currentFrame][offset+1], getTransform());
	
			return result + offsetX;
	 }

	 

	 public int getPointY(int index) 
	 {
		 	int result = -1;
			int currentFrame = getCurrentFrameId();
			int offset       = BLOCK_SIZE + data.frames[currentFrame][1]*BLOCK_SIZE/2 + data.frames[currentFrame][2]*4 + 2*index;		
			
			// The point's y after the transform, as paint places the modules.
			result = transformedY(data.frames[currentFrame][offset], data.frames[currentFrame][offset+1], getTransform());
			
			
			return result + offsetY;
	 }




	 public int getFrameFlags(int frameId) {
			if ( frameId<0 || frameId >=frameCount)
				 throw new ArrayIndexOutOfBoundsException();
			  			 

			return data.frames[frameId][3];			
	 }

	 

	 public int getCurrentFrameFlags() {
			return getFrameFlags(getCurrentFrameId());			
	 }





		 
     /**
	 * Method transformedX
	 * Calculate mirrored coordinate in case if requested 
	 * transformation is flipped
	 */
    
	int transformedX(int x, int y, int transform){				
			int result  = 0;
			
			switch (transform){
				case 0:
				case 1:
					result  = x;				
				break;
				case 2:
				case 3:
					result = - x;				
				break;
				case 4:
				case 6:
					result = y;
				break;
				case 5:
				case 7:
					result = - y;
				break;
			
			}
		
			return result;
	}

	
	

	/**
	 * Method transformedY
	 * Simply pick either X or Y coordinate in case if
	 * requested transformation is rotated
	 */    
	int transformedY(int x, int y, int transform){
			int result  = 0;
			
			switch (transform){
				case 0:
					result = y;				
				break;
				case 2:
					result = y;				
				break;
				case 1:
				case 3:
					result = - y;
				break;
				case 4:
				case 5:
					result = x;
				break;
				case 6:
				case 7:
					result = - x;
				break;
				
			}	
			return result;
	}
		
	 

	   
	 public int getBoundingBoxX(int index) 
	 {
		
			int result = -1;
			
			int currentFrame = getCurrentFrameId();
			// Boxes start after the modules, e.g. with 2 modules, box 1 is at 8+8+4=20.
			int offset       = BLOCK_SIZE + data.frames[currentFrame][1]*BLOCK_SIZE/2 + 4*index;
			
			// The offset is computed first, but nothing is read until the index is checked against
			// the box count.
			if(index<0 || index >= data.frames[currentFrame][2])
				throw new ArrayIndexOutOfBoundsException();
						
			
			result = data.frames[currentFrame][offset];
	
			return result + offsetX;
	 }

	 

	 public int getBoundingBoxY(int index) 
	 {
		
			int result = -1;
			
			int currentFrame = getCurrentFrameId();
			int offset       = BLOCK_SIZE+data.frames[currentFrame][1]*BLOCK_SIZE/2 + 4*index;
			
			//check module index
			if (index<0 || index >=data.frames[currentFrame][2])
				throw new ArrayIndexOutOfBoundsException();
			
			result = data.frames[currentFrame][offset+1];
			
			return result + offsetY;
	 
	}





	 
	 public int getBoundingBoxWidth(int index) 
	 {
		
			int result = -1;
			
			int currentFrame = getCurrentFrameId();
			int offset       = BLOCK_SIZE+data.frames[currentFrame][1]*BLOCK_SIZE/2 + 4*index;
			
			//check module index
			if (index<0 || index >=data.frames[currentFrame][2])
				throw new ArrayIndexOutOfBoundsException();
			
			result = data.frames[currentFrame][offset+2];
			
			return result;

	 }
	 
	 
	 public int getBoundingBoxHeight(int index) 
	 {
		
			int result = -1;
			
			int currentFrame = getCurrentFrameId();
			int offset       = BLOCK_SIZE+data.frames[currentFrame][1]*BLOCK_SIZE/2 + 4*index;
			
			//check module index
			if (index<0 || index >=data.frames[currentFrame][2])
				throw new ArrayIndexOutOfBoundsException();
			
			result = data.frames[currentFrame][offset+3];
			
			return result;

	 }

	 


	 public int getBoxCount(int frameId) {
			return data.frames[frameId][2];	
	 }

	 
	 
	 public int getBoxCount() {
			int currentFrame = getCurrentFrameId();						
			return data.frames[currentFrame][2];			
	 }




	 
	/*****************************/
	/****       COLLIDERS      ***/

	/**
	 * Method collidesWith
 	 * Collision detector between two Sprites. Returns false if either sprite is invisible
 	 */
 	public boolean collidesWith(Sprite sprite, int otherBox, int ownBox, int mode) 
 	{		
		if (!sprite.visible || !visible)
			return false;
		

		return collidesWithBlock(
				sprite.getBoundingBoxX(otherBox),
				sprite.getBoundingBoxY(otherBox), 
				sprite.getBoundingBoxWidth(otherBox),
				sprite.getBoundingBoxHeight(otherBox),	
				ownBox,
				mode);		
 }
 
 
 	
 	public boolean collidesAt(Image image, int imageX, int imageY, int ownBox, int mode) {									
 			return collidesWithBlock(imageX,imageY,image.getWidth(),image.getHeight(),ownBox, mode);
 	}





 	/**
 	 * Colliding a block with a sprite
 	 * ownBox - bounding box of this sprite, usually 0
 	 * mode - 1 for overlapping, 2 for containing
 	 */
 	public boolean collidesWithBlock(
 			int box_x, 
 			int box_y, 
 			int box_w, 
 			int box_h, 
 			int ownBox, 
 			int mode) 
 	{
 			if (!visible)
 				return false;
 			
 			
 			//own box
 			int ownX = getBoundingBoxX(ownBox);
 			int ownY = getBoundingBoxY(ownBox);
 			int ownW = getBoundingBoxWidth(ownBox);
 			int ownH = getBoundingBoxHeight(ownBox);		
 			
 			
 			// Flag 1 tests overlap and 2 tests containment. Any other value throws.
 			if (mode == COLLIDE_OVERLAP)
 				return overlaps(ownX,ownY,ownW,ownH, box_x,box_y,box_w,box_h);
 			else if (mode == COLLIDE_CONTAIN)
 				return contains(ownX,ownY,ownW,ownH, box_x,box_y,box_w,box_h);
 			else
 				throw new ArithmeticException();
 		
 	}
 	

     
     
	/**
	 * Method collidesWithSprite
 	 * Collision detector between two Sprites
 	 */	 
	 public boolean collidesWithSprite(Sprite other) 
	 {
			if(!other.visible || !visible)
				return false;
						
			// Frames without boxes never collide. Box 0 of each sprite is the one tested.
			if (getBoxCount() == 0 || other.getBoxCount() == 0 )
				return false;
			
			return collidesWith(other, 0, 0, COLLIDE_OVERLAP);				
	 }		
	 

	 /**
	 * Method collidesWithImage
 	 * Collision detector between this sprite and image
 	 */	 
	public boolean collidesWithImage(Image image, int x, int y) {
		if(!visible)
			return false;
			

		if (getBoxCount() == 0 )
			return false;
		
		
		return  collidesAt(image, x, y, 0, COLLIDE_OVERLAP);				
	}		


	
	
	/**
	 * Method collidesWithRect
 	 * Collision detector between sprite and rectangle
 	 */	 
	public boolean collidesWithRect(int x, int y, int w, int h) 
	{
		if(!visible)
			return false;
			
		if (getBoxCount() == 0 )
			return false;
		
		
	    return collidesWithBlock(x, y, w, h, 0, COLLIDE_OVERLAP);
	}






	/**
	 * Returns true if the blocks overlap
	 */
	public static boolean overlaps(int ax, int ay,int aw, int ah,int bx, int by,int bw, int bh) 
	{
		// The edges are inclusive, so boxes that only touch still count as overlapping.
		if( by + bh >= ay && by <= ay + ah ) {// yes y-axis overlap
			if( bx + bw >= ax && bx <= ax + aw ) {
				// yes x-axis overlap 
				 return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Returns true if the  sprite block a completely contains blockb
	 *
	 */
	public static boolean contains(int ax, int ay,int aw, int ah,int bx, int by,int bw, int bh) 
	{
		// Edges are inclusive: a box exactly equal to the outer box is contained.
		if( by >= ay && by + bh <= ay + ah ) {// y-axis contained
			if( bx >= ax && bx + bw <= ax + aw ) {
				// x-axis contained
				 return true;
			}
		}
		return false;
	}



	/***                     ***/
	/**   POSITION METHODS!!! **/
	public void setOffset(int x, int y) {
		offsetX  	= x;
		offsetY 	= y;
	}
		
	public void setOffsetX(int x) {
		offsetX  	= x;	
	}

	public void setOffsetY(int y) {
		offsetY  	= y;	
	}
					

	public void moveBy(int dx, int dy) {
		offsetX  	+= dx;
		offsetY 	+= dy;
	}

	
	
	public int getOffsetX() {	
		return offsetX;						
	}

	
	
	public int getOffsetY() {		
		return offsetY;						
	}

	
	
	public int getFrameTop() {		
		return data.frames[getCurrentFrameId()][4]+offsetY;						
	}


	public int getFrameBottom() {		
		return data.frames[getCurrentFrameId()][5]+offsetY;							
	}


	public int getFrameLeft() {		
		return data.frames[getCurrentFrameId()][6]+offsetX;				
	}

	

	public int getFrameRight() {		
		return data.frames[getCurrentFrameId()][7]+offsetX;			
	}
	


	public int getFrameWidth() {		
		return getFrameRight()-getFrameLeft();	
	}
	
	
	
	public int getFrameHeight() {		
		return getFrameBottom() - getFrameTop();	
	}
	
	
	
	/***********************/
	
	/**
	 * Method setVisible<BR/>
	 * Sets sprite visibility 
	 */	 
	public void setVisible(boolean value) {
		visible = value;
	}

	
	
	
	/**
	 * public boolean isVisible();<BR/>
	 * Query sprite visibility
	 * 
	 */
	public boolean isVisible() {
		return visible;
	}

	
	/**
	 * Draws the current frame at the given position
	 */		
	 public void paint(Graphics g, int xPos, int yPos) 
	 {

		
		 if (g == null) 
			throw new NullPointerException();
			
		 if (!visible)
			return;
		

		 // current clip rectangle
		 int clipX = g.getClipX();
		 int clipY = g.getClipY();
		 int clipW = g.getClipWidth();
		 int clipH = g.getClipHeight();            
		 
		 
		 int currentTransform = getTransform();                                        		


		 // Transform 0 draws the modules at their stored places with their own transforms.
		 if (currentTransform==TRANS_NONE) 
		 {

			 int currentFrame = getCurrentFrameId();
			 int moduleCount  = data.frames[currentFrame][1];
				
			 int offset = BLOCK_SIZE;
			 
			 for (int i = 0;i < moduleCount;i++) 
			 {
				int moduleId = data.frames[currentFrame][offset+0];          //module index
				int dx = data.frames[currentFrame][offset+1] + xPos;    //module x
				int dy = data.frames[currentFrame][offset+2] + yPos;    //module y
				int moduleTransform = data.frames[currentFrame][offset+3];        //module transform

				int sx = data.modules[moduleId][0];				//frame cut x
				int sy = data.modules[moduleId][1];				//frame cut y
				int dw = data.modules[moduleId][2];				//module width
				int dh = data.modules[moduleId][3];				//module height	

				// Modules outside the current clip are skipped before any drawing call.
				if (overlaps(dx, dy, moduleTransform < 4 ? dw : dh, moduleTransform < 4 ? dh : dw, clipX, clipY, clipW, clipH)){
					drawRegion(g, data.image, sx, sy, dw, dh, moduleTransform, dx, dy, Graphics.TOP | Graphics.LEFT);
				}
				
				offset += MODULE_ENTRY_SIZE;// goto next module 
			}//end for   
		 
		 } else {

			//real frame index in header
			int currentFrame = getCurrentFrameId();			
                           
			//MODULE COUNT
			int moduleCount = data.frames[currentFrame][1]; 
		
			int offset = BLOCK_SIZE;
			 
			 for (int k = 0;k < moduleCount;k++) {
					
					//real module index
					int moduleId      = data.frames[currentFrame][offset+0];
					
					int finX = data.frames[currentFrame][offset+1] + xPos;          //module x
					int finY = data.frames[currentFrame][offset+2] + yPos;          //module y
					
					int moduleTransform = data.frames[currentFrame][offset+3]; 
					
					int cutX = data.modules[moduleId][0];
					int cutY = data.modules[moduleId][1];
					int cutW = data.modules[moduleId][2];
					int cutH = data.modules[moduleId][3];
					
					//distance from the sprite position to the module
					int dx = xPos - finX;
					int dy = yPos - finY;
																				
					// The transform drawn combines the module's own transform with the
					// animation's.
					int drawTransform = TRANSFORMS[moduleTransform][currentTransform];					
					
					switch(currentTransform)
					{
						case 1:
							finY = yPos - (cutH - dy);
						break;
						
						case 2:							
							finX = xPos - (cutW - dx);
						break;
						
						case 3:
							finX = xPos - (cutW - dx);
							finY = yPos - (cutH - dy);							
						break;
						
						case 4:
							finX = xPos - dy;							
							finY = yPos - dx;			
						break;        
						
						case 5:
							finX = xPos - (cutH - dy);
							finY = yPos - dx;						
						break;
											

						case 6:
							finX = xPos - dy;							
							finY = yPos - (cutW - dx);
						break;

						case 7:
							finX = xPos - (cutH - dy);
							finY = yPos - (cutW - dx);
						break;

					}//end switch					

					

					// The culling test uses the drawn width and height, which the transforms 4 to
					// 7 swap.
					if(overlaps(finX, finY, drawTransform < 4 ? cutW : cutH, drawTransform < 4 ? cutH : cutW, clipX, clipY, clipW, clipH)){
						drawRegion(g, data.image,cutX,cutY,cutW,cutH,drawTransform,finX,finY,Graphics.TOP | Graphics.LEFT);
					}

					offset += MODULE_ENTRY_SIZE;// goto next module 
			}//end for   
		 
		 }//end flag
	      
		} 
	 


	 /**
	  * Method drawRegion
	  * 
     * Drawing clipped region of an Image<br>
     * The source rectangle defined by x_src, y_src, width and height is
     * clipped and transformed. The resulting image will be rendered
     * into a rectangular area of this Graphics starting the top-left corner
     * at position x_dest, y_dest.
     * 
     * @param g the target Graphics
     * @param img the source Image to be clipped and transformed. 
     * @param x_src x position of source clip rectangle
     * @param y_src y position of source clip rectangle
     * @param width of source clip rectangle
     * @param height of source clip rectangle.
     * @param transform the type of transformation applied to source rectangle
     * @param x_dest x position of rectangle to be draw
     * @param y_dest y position of rectangle to be draw
     * @param anchor anchor point for positioning.
     */		 
	 public static void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	 {
			g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	 }


}
