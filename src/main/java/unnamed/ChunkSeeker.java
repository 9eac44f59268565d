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
				// Each header is a UTF name followed by an int size, and the loop stops at the
				// first matching name.
				String string = this.input.readUTF();
				int arraySize = this.input.readInt();
				if (string.equals(name))
				{
					return;
				}
				this.input.skip(arraySize);
			}
		}
		catch (Exception what)
		{
			what.printStackTrace();
		}
	}
}
