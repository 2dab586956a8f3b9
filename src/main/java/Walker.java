import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker
{    

    int x,y,W,H,count,fr=0,frInterval,frMax,timer,state;
    boolean active;
    int phase=0,accel=0,delta=0,bx=0,ax1=0;
    Image img;
    Sprite mSprite2;
    int ax;
    int tag=0,flags=0;
    boolean flag1=false;
    // fly-out counters and offsets of a collected pickup
    int unusedLong,unusedElse,unusedE2,unusedJ;
    static final int TYPE_0=0;
    static final int TYPE_1=1;
    static final int TYPE_2=2;
    static final int TYPE_10=10;
    static final int TYPE_11=11;
    static final int TYPE_12=12;
    static final int TYPE_13=13;
    static final int TYPE_14=14;
    static final int TYPE_15=15;
    static final int TYPE_16=16;
    static final int TYPE_17=17;
    static final int TYPE_18=18;
    static final int TYPE_19=19;
    static final int TYPE_20=20;
    static final int TYPE_21=21;
    static final int TYPE_22=22;
    static final int TYPE_23=23;
    static final int TYPE_24=24;
    static final int TYPE_25=25;
    static final int TYPE_26=26;
    static final int TYPE_27=27;
    static final int TYPE_28=28;
    static final int TYPE_29=29;
    static final int TYPE_30=30;
    static final int TYPE_31=31;
    static final int TYPE_32=32;
    static final int TYPE_33=33;
    static final int TYPE_34=34;
    static final int TYPE_35=35;
    static final int TYPE_36=36;
    static final int TYPE_37=37;
    static final int TYPE_39=39;

    public Walker(int dir,Image img,int max,int speed){
        this.state=dir;
        resetSize(dir);
        this.count=max;
        this.img=img;//truyền ảnh vào
        // Frame width is the strip width split evenly by max. A max of 0 throws
        // ArithmeticException.
        W=this.img.getWidth()/max;
        H=this.img.getHeight();
        timer=0;
        fr=0;
        frInterval=speed;
        frMax=0;

    }
    public void resetSize(int dir)
    {
        ax=0;
        W=20; H=30;
    }
     public Walker(Level coll)
    {
        state=TYPE_0;
        mSprite2=new Sprite(coll);
        mSprite2.setOffset(0,0);
        mSprite2.setAnimation(0);
        mSprite2.setFrame(0);
    }
    public Walker(Level coll, int x0)
    {
        state=TYPE_0;
        mSprite2=new Sprite(coll);
        mSprite2.setOffset(0,0);
        mSprite2.setAnimation(x0);
        mSprite2.setFrame(0);
        active=true;
    }

    public void update()
    {
        if(this.active)
        {
            if(state>=TYPE_10)
            {
                timer=timer+1;
                // Frames only advance when there are at least two frames and a positive interval.
                // frMax counts ticks since the last frame change, and fr wraps from count-1 back
                // to 0.
                if(count>1&&frInterval>0)
                {
                    frMax++;
                    if(frMax>=frInterval)
                    {
                        if(fr<count-1)
                        {
                            fr++;frMax=0;
                        }
                        else{fr=0;frMax=0;}
                    }
                }
            }
            else{
                    mSprite2.tick();

                     // Types 0, 1 and 2 deactivate once the sprite reports its loop finished, so
                     // they play their animation once.
                     if((state==TYPE_0||state==TYPE_1) &&mSprite2.loopFinished)
                        this.active=false;
                     if(state==TYPE_2 &&mSprite2.loopFinished)
                        this.active=false;
                }
        }
    }
    public void setState(int dir)
    {
        mSprite2.setAnimation(dir);
        mSprite2.setFrame(0);
    }

     public boolean collidesWith(Sprite2 obj)
    {
        // This treats obj's position as its centre. The obj box runs from posX-width/2 to
        // posX+width/2 and is tested against this box, which starts at (x, y) and extends W by H.
        // Touching edges count as overlap.
        if(this.active)
        return x<=obj.posX-obj.width/2+obj.width&&x+W>=obj.posX-obj.width/2&&y<=obj.posY-obj.height/2+obj.height&&y+H>=obj.posY-obj.height/2;
        else
        return false;
    }
    public void paint(Graphics g,int x0,int y0)
    {
        if(this.active)
        {
            //nhấp nhô lên rồi xuống một lần
            if(phase==0)
            {
                // ax rises by 4 to 8 and then falls back by 4 to 0, producing one bob: 0, 4, 8, 4,
                // 0. After that phase is set to 1 and stays there.
                if(!flag1)
                {
                    if(ax<7){ax=ax+4;}
                    else flag1=true;
                }
                else
                {
                        if(ax>0){ax=ax-4;}
                        else phase=1;
                }

               }
            if(state>=TYPE_10)
            {
                g.drawRegion(Game.shadowImage,30,0,20,9,0,x+x0+10,y+y0+25,0);
                // Shifting the strip left by fr*W puts frame fr at the drawn spot. Subtracting ax
                // lifts the image by the current bob height.
                // The clip hides the strip's other frames; the caller's clip is set back after.
                int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
                g.clipRect(x-(W>>1)+x0+20+4,y-(H>>1)+y0+20+4-ax,W,H);
                g.drawImage(img,x-(W>>1)+x0-fr*W+20+4,y-(H>>1)+y0+20+4-ax,0);
                g.setClip(cx,cy,cw,ch);
        }
            else
                mSprite2.paint(g,x+x0, y+y0);

            }
    }
}
