import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker
{    

    int x,y,frameWidth,frameHeight,frameCount,frame=0,frameInterval,frameTicks,timer,effectType;
    boolean active;
    int phase=0,accel=0,delta=0,bx=0,ax1=0;
    Image img;
    Sprite effectSprite;
    int bobHeight;
    int tag=0,flags=0;
    boolean bobFalling=false;
    // fly-out counters and offsets of a collected pickup
    int flyStepsOut,flyStepsBack,flyOffsetX,flyOffsetY;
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

    public Walker(int type,Image img,int frameCount,int speed){
        this.effectType=type;
        resetSize(type);
        this.frameCount=frameCount;
        this.img=img;//truyền ảnh vào
        // Frame width is the strip width split evenly by frameCount. A frameCount of 0 throws
        // ArithmeticException.
        frameWidth=this.img.getWidth()/frameCount;
        frameHeight=this.img.getHeight();
        timer=0;
        frame=0;
        frameInterval=speed;
        frameTicks=0;

    }
    public void resetSize(int type)
    {
        bobHeight=0;
        frameWidth=20; frameHeight=30;
    }
     public Walker(Level level)
    {
        effectType=TYPE_0;
        effectSprite=new Sprite(level);
        effectSprite.setOffset(0,0);
        effectSprite.setAnimation(0);
        effectSprite.setFrame(0);
    }
    public Walker(Level level, int animation)
    {
        effectType=TYPE_0;
        effectSprite=new Sprite(level);
        effectSprite.setOffset(0,0);
        effectSprite.setAnimation(animation);
        effectSprite.setFrame(0);
        active=true;
    }

    public void update()
    {
        if(this.active)
        {
            if(effectType>=TYPE_10)
            {
                timer=timer+1;
                // Frames only advance when there are at least two frames and a positive interval.
                // frameTicks counts ticks since the last frame change, and frame wraps from
                // frameCount-1 back to 0.
                if(frameCount>1&&frameInterval>0)
                {
                    frameTicks++;
                    if(frameTicks>=frameInterval)
                    {
                        if(frame<frameCount-1)
                        {
                            frame++;frameTicks=0;
                        }
                        else{frame=0;frameTicks=0;}
                    }
                }
            }
            else{
                    effectSprite.tick();

                     // Types 0, 1 and 2 deactivate once the sprite reports its loop finished, so
                     // they play their animation once.
                     if((effectType==TYPE_0||effectType==TYPE_1) &&effectSprite.loopFinished)
                        this.active=false;
                     if(effectType==TYPE_2 &&effectSprite.loopFinished)
                        this.active=false;
                }
        }
    }
    public void setState(int animation)
    {
        effectSprite.setAnimation(animation);
        effectSprite.setFrame(0);
    }

     public boolean collidesWith(Sprite2 other)
    {
        // This treats other's position as its centre. The other box runs from posX-width/2 to
        // posX+width/2 and is tested against this box, which starts at (x, y) and extends
        // frameWidth by frameHeight. Touching edges count as overlap.
        if(this.active)
        return x<=other.posX-other.width/2+other.width&&x+frameWidth>=other.posX-other.width/2&&y<=other.posY-other.height/2+other.height&&y+frameHeight>=other.posY-other.height/2;
        else
        return false;
    }
    public void paint(Graphics g,int scrollX,int scrollY)
    {
        if(this.active)
        {
            //nhấp nhô lên rồi xuống một lần
            if(phase==0)
            {
                // bobHeight rises by 4 to 8 and then falls back by 4 to 0, producing one bob: 0, 4,
                // 8, 4, 0. After that phase is set to 1 and stays there.
                if(!bobFalling)
                {
                    if(bobHeight<7){bobHeight=bobHeight+4;}
                    else bobFalling=true;
                }
                else
                {
                        if(bobHeight>0){bobHeight=bobHeight-4;}
                        else phase=1;
                }

               }
            if(effectType>=TYPE_10)
            {
                g.drawRegion(Game.shadowImage,30,0,20,9,0,x+scrollX+10,y+scrollY+25,0);
                // Shifting the strip left by frame*frameWidth puts that frame at the drawn spot.
                // Subtracting bobHeight lifts the image by the current bob height.
                // The clip hides the strip's other frames; the caller's clip is set back after.
                int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
                g.clipRect(x-(frameWidth>>1)+scrollX+20+4,y-(frameHeight>>1)+scrollY+20+4-bobHeight,frameWidth,frameHeight);
                g.drawImage(img,x-(frameWidth>>1)+scrollX-frame*frameWidth+20+4,y-(frameHeight>>1)+scrollY+20+4-bobHeight,0);
                g.setClip(cx,cy,cw,ch);
        }
            else
                effectSprite.paint(g,x+scrollX, y+scrollY);

            }
    }
}
