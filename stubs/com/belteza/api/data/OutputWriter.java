// Stand-in for the host program's export writer (the host is not available): the name, then one position a line.
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;

public class OutputWriter
{
	private final Writer out;

	public OutputWriter(Writer out)
	{
		this.out = out;
	}

	public void writeData(String name, List<Vec4> positions)
	{
		try
		{
			out.write(name + "\n");
			for (Vec4 position : positions)
			{
				out.write(position.x + " " + position.y + " " + position.z + "\n");
			}
			out.flush();
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
