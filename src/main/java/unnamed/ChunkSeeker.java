/*
 * Moves a data stream to just past the header of the chunk with the given name, skipping each
 * earlier chunk's body by its stored size.
 */
package unnamed;

import java.io.DataInputStream;

public final class ChunkSeeker
{
	public java.io.DataInputStream input;
	public ChunkSeeker(java.io.DataInputStream dataIn, String name)
	{
		this.input = dataIn;
		try
		{
			while (this.input.available() > 0)
			{
				String chunkName = this.input.readUTF();
				int chunkSize = this.input.readInt();
				if (chunkName.equals(name))
				{
					return;
				}
				this.input.skip(chunkSize);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
