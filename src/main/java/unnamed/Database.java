package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The marks tables: day and trip marks (infos), marks of a stop on a route (labels)
 * and marks of a stop (entries), each mark a StopInfo with its name and meaning.
 */
public final class Database {

	public StopInfo[] infos;
	public StopInfo[] labels;
	public StopInfo[] entries;

	public Database(String path, LoadingCanvas loading) throws Exception {
		ByteArrayInputStream stream = new ResourceLoader().openDecoded(path, loading);
		// The three tables follow each other in this fixed order.
		infos = readTable(stream);
		labels = readTable(stream);
		entries = readTable(stream);
		stream.close();
	}

	private static StopInfo[] readTable(ByteArrayInputStream stream) {
		// Each table starts with a one-byte count, so it holds at most 255 marks.
		StopInfo[] table = new StopInfo[stream.read()];
		for (int i = 0; i < table.length; i++) {
			table[i] = new StopInfo();
			table[i].name = readText(stream);
			table[i].description = readText(stream);
		}
		return table;
	}

	private static String readText(ByteArrayInputStream stream) {
		// A text is a length byte then that many bytes; at end of stream read() gives -1 and this
		// throws NegativeArraySizeException.
		byte[] b = new byte[stream.read()];
		stream.read(b, 0, b.length);
		return Theme.decodeText(b, 0, b.length);
	}
}
