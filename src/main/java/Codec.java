/**
 * Decodes the map-layout resource read by Game.loadMap. The maps this project ships are stored
 * plain, so the bytes are returned as they are; a cipher, if one is ever added, goes here.
 */
public class Codec
{
	public static byte[] decode(byte[] data)
	{
		return data;
	}
}
