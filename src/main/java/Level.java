import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite data read from a .sprite resource and its image. The file holds three ints,
 * Sprite.MAGIC_SPRX, Sprite.FORMAT_VERSION and Sprite.FORMAT_REVISION, and then three tables in
 * the order animations, frames, modules. Each table is an int row count followed by, for each
 * row, an int length and that many ints. The rows follow the layouts in Sprite's class comment.
 * Every Level has its own tables, because Sprite.setTransform writes into them; images are shared
 * between Levels that name the same image path.
 */
public class Level
{
	private static Hashtable images = new Hashtable();

	public String imagePath;
	public Image image;
	public int[][] animations;
	public int[][] frames;
	public int[][] modules;
	public int animationCount;
	public int frameCount;

	//start state copied by the Sprite constructor
	public int startIndex;
	public int animIndex;
	public int sequenceIndex;
	public int offsetX;
	public int offsetY;
	public long lastTickTime;
	public boolean updateSuspended;
	public boolean visible = true;
	public boolean paused  = false;

	public Level(String spritePath, String imagePath)
	{
		this.imagePath = imagePath;
		InputStream in = getClass().getResourceAsStream(spritePath);
		if (in == null)
			throw new IllegalArgumentException(spritePath + " not found");
		try
		{
			DataInputStream data = new DataInputStream(in);
			if (data.readInt() != Sprite.MAGIC_SPRX || data.readInt() != Sprite.FORMAT_VERSION
					|| data.readInt() != Sprite.FORMAT_REVISION)
				throw new IllegalArgumentException(spritePath + " is not a sprite file");
			animations = readTable(data);
			frames     = readTable(data);
			modules    = readTable(data);
			data.close();
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(spritePath + ": " + e);
		}
		animationCount = animations.length;
		frameCount     = frames.length;

		image = (Image) images.get(imagePath);
		if (image == null)
		{
			try
			{
				image = Image.createImage(imagePath);
			}
			catch (IOException e)
			{
				throw new IllegalArgumentException(imagePath + ": " + e);
			}
			images.put(imagePath, image);
		}
	}

	/**
	 * A map Level is drawn as one of its animations, chosen per level; the Sprite that draws it is
	 * made on first use.
	 */
	private Sprite view;

	public void setAnimation(int id)
	{
		if (view == null)
			view = new Sprite(this);
		view.setAnimation(id);
	}

	public void paint(Graphics g, int x, int y)
	{
		if (view == null)
			view = new Sprite(this);
		view.paint(g, x, y);
	}

	private static int[][] readTable(DataInputStream data) throws IOException
	{
		int[][] table = new int[data.readInt()][];
		for (int i = 0; i < table.length; i++)
		{
			table[i] = new int[data.readInt()];
			for (int j = 0; j < table[i].length; j++)
				table[i][j] = data.readInt();
		}
		return table;
	}
}
