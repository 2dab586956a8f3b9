import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlicedImage
{
 //ảnh được cắt thành các khung ngang bằng nhau
    public Image image;
    public int x,y;
    public int [][]frameRects;// [frameCount][4 kiểu int]
    public int frameCount,frameIndex;
    public boolean visible=true;
    public int phase=0;
    public int extra;
    // list entries: the item slot id 0..26 and the sub-type they were added with
    public int type,kind;
    public SlicedImage(Image image,int frameCount)throws Exception
    {
        this.image=image;
        this.frameCount=frameCount;
        this.frameRects=new int [frameCount][4];
        for (int i=0;i<frameCount;i++)
        {

            // Integer division truncates here, so with a width of 100 and 3 frames the x offsets
            // are 0, 33 and 66, each frame 33 wide. A frameCount of 0 throws ArithmeticException.
            frameRects[i][0]=i*image.getWidth()/frameCount;//x của khung i = i*chiều rộng ảnh/số khung
            frameRects[i][1]=0;
            frameRects[i][2]=image.getWidth()/frameCount;
            frameRects[i][3]=image.getHeight();
            
        }
        this.frameIndex=0;

    }
    public void paint(Graphics g)
    {
        if(this.visible)
        {
        // The clip keeps one frame visible. Drawing the whole strip shifted left by the frame's x
        // puts that frame at (x, y).
        g.setClip(x,y,frameRects[frameIndex][2],frameRects[frameIndex][3]);
        g.drawImage(image,x-frameRects[frameIndex][0],y-frameRects[frameIndex][1],0);
        // This resets the clip to a fixed 240x320 area, not to the clip that was set before the
        // call.
        g.setClip(0,0,240,320);
        }
    }
}
