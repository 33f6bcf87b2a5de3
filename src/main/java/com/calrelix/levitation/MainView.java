/*
 * A custom view that draws a back image under a front image at a pan offset. With one finger it
 * either pans the image inside the view (when MainActivity.scrollStatus is set) or paints a
 * circular brush into the front image's pixels, erasing them or restoring them from the original.
 * A two-finger pinch zooms both images up to 1.2 times. The working pixels live in array, the
 * restore pixels in OrigArray, and each stroke rebuilds frontBitmap from array and shares it
 * through AppActivity.frontBitmap. A copy taken at each touch down feeds a one-step undo, and
 * getFinalBitmap composes the result at the original size.
 */
package com.calrelix.levitation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class MainView extends View {

	/**
	 * Brush radius in view pixels used by paintImage; it is static, so one value applies to every
	 * MainView.
	 */
	public static int radius = 25;
	/**
	 * Anchor of the last pan step; each move resets it to the latest touch, so a move pans only by
	 * the change since the previous event.
	 */
	float downX,downY;
	
	float touchX;
	float touchY;
	
	int  pressCount;
	
	/**
	 * Accumulated pinch zoom relative to the original size, kept between 1 and 1.2 by onScale.
	 */
	private float scaleFactor = 1.f;
	
	int imageX,imageY;
	private int  imageWidth;
	private int  imageHeight;
	/**
	 * The chained assignment sets both the working size and the original size from the shared
	 * front bitmap during field initialization, so AppActivity.frontBitmap must be set before a
	 * MainView is built, and the bitmap and array fields below rely on these values being assigned
	 * first.
	 */
	private int  imageOrigWidth= imageWidth= AppActivity.frontBitmap.getWidth();
	private int  imageOrigHeight = imageHeight= AppActivity.frontBitmap.getHeight();
	/**
	 * Set to 1 after the first measure, so viewWidth and viewHeight keep the first measured size,
	 * which is what panning is clamped against.
	 */
	int count;
	int viewWidth,viewHeight;
	int scrollByX,scrollByY;
	private Bitmap  frontBitmap = Bitmap.createBitmap(AppActivity.frontBitmap, 0, 0,imageOrigWidth ,imageOrigHeight);
	/**
	 * Snapshot for the one-step undo, replaced with a copy of the front image on each touch down
	 * while painting.
	 */
	private Bitmap  preBitmap = frontBitmap;
	
	public static Bitmap finalImage;

	private boolean undoStatus;
	
	private Bitmap backBitmap = Bitmap.createBitmap(AppActivity.backBitmap, 0, 0,imageOrigWidth ,imageOrigHeight);
    private Bitmap OrigBitMap= Bitmap.createBitmap(AppActivity.frontBitmap, 0, 0,imageOrigWidth ,imageOrigHeight);

    /**
     * Working ARGB pixels of the front image in row-major order, at index y*imageWidth+x;
     * paintImage edits it and rebuilds frontBitmap from it.
     */
    private int[] array =new int[imageWidth* imageHeight];
    /**
     * Pixels written back when not erasing, kept at the same size as array.
     */
    private int[] OrigArray=new int[imageWidth* imageHeight];

    ScaleGestureDetector  gestureDetector;
    private boolean onScaleStatus;
    public MainView(Context context,ImageView front ,ImageView back) {
        super(context);
        frontBitmap.setHasAlpha(true);
    	frontBitmap.getPixels(array, 0,imageWidth, 0, 0,imageWidth, imageHeight);
    	frontBitmap.getPixels(OrigArray, 0,imageWidth, 0, 0,imageWidth, imageHeight);
        gestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	if(count==0)
    	{
    		viewWidth= getMeasuredWidth();
            viewHeight= getMeasuredHeight();
            setMeasuredDimension(viewWidth,viewHeight);
    		count =1;
    	}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The back image is drawn first at the same offset, so front pixels whose alpha was
		// cleared let it show through.
		canvas.drawBitmap(backBitmap,imageX,imageY,null);
		canvas.drawBitmap(frontBitmap,imageX,imageY,null);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
    	 final int action = motionEvent.getAction() ;
         int actionMasked = action & MotionEvent.ACTION_MASK;
         
          // Touches with two or more fingers go only to the pinch detector; single-finger touches
          // pan or paint.
          if (motionEvent.getPointerCount() > 1) 
            gestureDetector.onTouchEvent(motionEvent);
          else 
        {
           touchX = motionEvent.getX();
           touchY = motionEvent.getY();
           
            switch (actionMasked ) 
            {
                case MotionEvent.ACTION_DOWN:
              	  if(MainActivity.scrollStatus)
              	  {
              		  downX =  motionEvent.getX();
                        downY =  motionEvent.getY();
              	  }
              	  else
              	  {
              		 // Copying the front image at touch down lets unDo revert the whole stroke
              		 // that follows.
              		 preBitmap=Bitmap.createBitmap(frontBitmap, 0, 0,imageWidth ,imageHeight);
              	 }
                 break;

              
                
                case MotionEvent.ACTION_MOVE:
                	
                    if(MainActivity.scrollStatus)
                    {
                    	
                   	 
                         // A positive delta means the finger moved left or up, so the image moves
                         // the same way.
                         scrollByX= (int) (downX-motionEvent.getX());
                         scrollByY=(int) (downY-motionEvent.getY());
                    
                         // The clamp keeps the right edge from moving left of the view's right
                         // edge and the left edge from moving right of 0; for example, with
                         // viewWidth 500, imageWidth 600, imageX -50 and a delta of 80, the right
                         // edge would land at 470, so imageX becomes -100 instead.
                         if(scrollByX>0)
                         {
                         if(imageX+imageWidth==viewWidth)
                        	scrollByX=0;
                         else
                         if(imageX+imageWidth-scrollByX>viewWidth)
                        	 imageX-=scrollByX;
                         else
                        	 imageX=viewWidth-imageWidth ;
                         }
                         else
                         {
                        	 if(imageX==0)
                           	scrollByX=0;
                            else
                             if(imageX-scrollByX<0)
                            	 imageX-=scrollByX;
                             else
                            	 imageX=0 ; 
                         }
                        
                         if(scrollByY>0)
                         {
                         if(imageY+imageHeight==viewHeight)
                        	 scrollByY=0;
                        else
                         if(imageY+imageHeight-scrollByY>viewHeight)
                        	 imageY-=scrollByY;
                         else
                        	 imageY=viewHeight-imageHeight ;
                         }
                         else
                         {
                        	 if(imageY==0)
                               	scrollByY=0;
                            else
                             if(imageY-scrollByY<0)
                            	 imageY-=scrollByY;
                             else
                            	 imageY=0 ; 
                         }
                         
                         scrollByX=0;
                         scrollByY=0;
                    	 downX=touchX;
                    	 downY=touchY;
                 		 
                    	 invalidate();
                    }
                    else
                    {
                    	
                    	// Painting is suppressed while the seek bar is in use or a pinch is still
                    	// active.
                    	if(!MainActivity.seekBarStatus && !onScaleStatus)
                        paintImage(touchX, touchY);
                    }
            		
             
                    break;

    
                default: 
                break;
            }
         
         }
    	// Returning true keeps the view receiving the rest of the gesture's move events.
    	return true;

    }

    /**
     * Visits the square of side 2*radius around the touch and changes only pixels strictly inside
     * the circle; with radius 25, a pixel 24 to the right is inside because 576 < 625. The front
     * bitmap is then rebuilt from array in one step and shared through AppActivity.frontBitmap, so
     * later zooming resamples the edited image.
     */
    void paintImage(float x, float y) {
    	
    	int xEnd= (int) (x+radius);
    	int yEnd= (int) (y+radius);
    	
    	for(int pixelX= (int) (x-radius);pixelX<xEnd;pixelX++)
    	{
    		float xDistanceSquared = (pixelX-x)*(pixelX-x);
    		
    		for(int pixelY=(int) (y-radius);pixelY<yEnd;pixelY++)
        	{
        			{
        				float  yDistanceSquared = (pixelY-y)*(pixelY-y);
        			
        			
        				if(xDistanceSquared+yDistanceSquared-(radius*radius)<0)
        					setPixel(pixelX,pixelY);
        			}
        		
        		}
        	
        	}
    	frontBitmap.setHasAlpha(true);	
    	frontBitmap=Bitmap.createBitmap(array, imageWidth, imageHeight, Bitmap.Config.ARGB_8888 );
    	AppActivity.frontBitmap=frontBitmap;
    	
    	invalidate();
    	}

    

    private void setPixel(int viewX,int viewY)
    {
    	
    	// Converts view coordinates to image coordinates by removing the pan offset.
    	int x=viewX-imageX;
    	int y=viewY-imageY;
    	
    	 // Points off the image are ignored.
    	 if (x>= 0  && x<imageWidth &&  y>=0 && y<imageHeight ) 
    	{
    		
    		// Erasing clears the alpha channel; otherwise the original pixel is restored
    		if(MainActivity.paintStatus)
              array[ (y*imageWidth) + x] = array[((y*imageWidth) + x)]&0x00FFFFFF;
    		 else
    			 array[ (y*imageWidth) + x]=OrigArray[(y*imageWidth) + x];	 
    		  
    	}
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
	        @Override
	        public boolean onScaleBegin(ScaleGestureDetector detector) {
	        	// Blocks painting until onScaleEnd, because the finger that stays down keeps
	        	// sending single-pointer move events.
	        	onScaleStatus = true;
	        	return super.onScaleBegin(detector);
	        }
	        

	        @Override
	        public boolean onScale(ScaleGestureDetector detector) 
	        {
	        	
		        scaleFactor *= detector.getScaleFactor();
		        // Clamping the product keeps zoom between 1 and 1.2; two steps of 1.1 give 1.21,
		        // which is stored as 1.2, so a 1000-pixel-wide image becomes 1200.
		        scaleFactor = Math.max(1f, Math.min(scaleFactor, 1.2f));

		        imageWidth=  (int) (imageOrigWidth*scaleFactor);
		        imageHeight= (int) (imageOrigHeight*scaleFactor);
		        frontBitmap.setHasAlpha(true);
	        	// Both images are resampled from the shared original-size copies, so repeated zoom
	        	// steps don't stack resampling; the working array is then reloaded at the new size
	        	// and the offset returns to the top-left.
	        	frontBitmap = Bitmap.createScaledBitmap(AppActivity.frontBitmap, imageWidth, imageHeight, true);
	        	backBitmap = Bitmap.createScaledBitmap(AppActivity.backBitmap, imageWidth, imageHeight, true);
	        	
	        	array=new int[imageWidth* imageHeight];
	        	frontBitmap.getPixels(array, 0,imageWidth, 0, 0,imageWidth, imageHeight);
		        	
		        	imageX=0;
		        	imageY=0;
		        	invalidate();
		        	
		        return true;
	        }
	        
	        @Override
	        public void onScaleEnd(ScaleGestureDetector detector) {
	        	super.onScaleEnd(detector);
	        	// The restore copy is resampled from the original only when the pinch ends, without
	        	// filtering, so it matches the final size.
	        	OrigArray=new int[imageWidth* imageHeight];
	        	Bitmap.createScaledBitmap(OrigBitMap, imageWidth, imageHeight, false ).getPixels(OrigArray, 0,imageWidth, 0, 0,imageWidth, imageHeight);
	        	onScaleStatus = false;
	        }
	        
	    }
    
    
    public void getFinalBitmap()
    {
    	// Composes at the original size with back under front, leaving the view's own bitmaps at
    	// their zoom; SaveActivity reads the result from finalImage.
    	Bitmap originalImage=Bitmap.createBitmap(imageOrigWidth,imageOrigHeight, Bitmap.Config.ARGB_8888);
    	// The zoomed bitmaps are scaled back to the original size before composing.
    	Bitmap front = Bitmap.createScaledBitmap(frontBitmap,imageOrigWidth,imageOrigHeight,true );
    	Bitmap back = Bitmap.createScaledBitmap(backBitmap,imageOrigWidth,imageOrigHeight,true );
    	
    	Canvas  combineCanvas =  new Canvas(originalImage);
    	combineCanvas.drawBitmap(back, 0, 0,null);
    	combineCanvas.drawBitmap(front, 0, 0,null);
        finalImage=originalImage;
    }
    
    /**
     * Restores the front image to the snapshot from the last touch down, including its size, and
     * rebuilds the back image, working array and restore pixels to match. It undoes one step only:
     * preBitmap becomes null, so further calls do nothing until the next touch down while
     * painting.
     */
    public void unDo()
    {
    	if(!undoStatus)
    	{
    		if(preBitmap!=null)
    		{
    	    undoStatus=true;
    		frontBitmap=Bitmap.createBitmap(preBitmap, 0, 0, preBitmap.getWidth(), preBitmap.getHeight());
    		AppActivity.frontBitmap=frontBitmap;
    	
    		preBitmap=null;
    		
    		imageWidth= frontBitmap.getWidth();
    		imageHeight=frontBitmap.getHeight();
    		
    		
        	array=new int[imageWidth* imageHeight];
        	backBitmap = Bitmap.createScaledBitmap(AppActivity.backBitmap, imageWidth, imageHeight, true);
    		
        	frontBitmap .getPixels(array, 0,imageWidth, 0, 0,imageWidth, imageHeight);
        	
        	OrigArray= new int[imageWidth* imageHeight];
        	Bitmap.createScaledBitmap(OrigBitMap, imageWidth, imageHeight, false).getPixels(OrigArray, 0,imageWidth, 0, 0,imageWidth, imageHeight);
        	invalidate();
    		}
    		undoStatus=false;
    	}
    	
    }

}
