/*
 * Reads a text resource from the classpath as UTF-8 and splits its quoted entries into a string
 * array or a table of string rows. Both parsers move through the text by quote positions and fixed
 * offsets, so they depend on the resource's exact layout: a fixed opening, entries separated by a
 * quote and two more characters or by a line break, and rows ended by a quote directly followed by
 * a closing brace.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class ResourceTextReader extends InputStreamReader
{
	public ResourceTextReader(InputStream inputStream)
	{
		super(inputStream);
	}

	public static String[] readStrings(String path)
	{
		String text = readResourceText(path).trim();
		Vector vector = new Vector();
		// Parsing starts three characters in, past the fixed opening before the first entry's
		// text.
		int index = 3;

		while (index < text.length())
		{
			int nextQuote = text.indexOf('\"', index);
			String segment = text.substring(index, nextQuote).trim();
			vector.addElement(segment);
			// A quote followed by a closing brace ends the list by pushing index past the end; a
			// line break three characters after the quote means the next entry begins two
			// characters later than one on the same line.
			if (text.charAt(nextQuote + 1) == '}')
			{
				index = text.length() + 1;
			} else if ((nextQuote + 3 < text.length()) && (text.charAt(nextQuote + 3) == '\n'))
			{
				index = nextQuote + 5;
			} else
			{
				index = nextQuote + 3;
			}
		}

		String[] strings = new String[vector.size()];
		vector.copyInto(strings);
		return strings;
	}

	public static String[][] readStringTable(String path)
	{
		String text = readResourceText(path).trim();
		int rowCount = 0;

		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '}')
			{
				rowCount++;
			}
		}

		// One closing brace more than the number of rows is expected, so a text with no closing
		// brace gives a negative array size and throws.
		Vector[] rows = new Vector[rowCount - 1];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new Vector();
		}

		int rowIndex = 0;
		int index = 4;

		while (index < text.length())
		{
			int nextQuote = text.indexOf('\"', index + 1);
			String segment = text.substring(index, nextQuote).trim();
			rows[rowIndex].addElement(segment);

			if (text.charAt(nextQuote + 1) == '}')
			{
				rowIndex++;
				// After a row ends, the next row's text begins just past the next quote; when no
				// quote remains, index moves past the end so the loop stops.
				if ((index = text.indexOf('\"', nextQuote + 1)) == -1)
				{
					index = text.length() + 1;
				} else
				{
					index++;
				}
			} else if ((nextQuote + 3 < text.length()) && (text.charAt(nextQuote + 3) == '\n'))
			{
				index = nextQuote + 5;
			} else
			{
				index = nextQuote + 3;
			}
		}

		String[][] table = new String[rowCount - 1][];
		for (int i = 0; i < rows.length; i++)
		{
			table[i] = new String[rows[i].size()];
			rows[i].copyInto(table[i]);
		}

		return table;
	}

	private static String readResourceText(String path)
	{
		InputStream inputStream = ResourceTextReader.class.getResourceAsStream(path);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int data;
		
		try
		{
			// Bytes are collected one at a time and decoded together; any exception prints its
			// stack trace and makes the method return null.
			while ((data = inputStream.read()) != -1)
			{
				buffer.write(data);
			}
			inputStream.close();
			return new String(buffer.toByteArray(), "UTF-8");
		}
		catch (Exception error)
		{
			error.printStackTrace();
			return null;
		}
	}
}
