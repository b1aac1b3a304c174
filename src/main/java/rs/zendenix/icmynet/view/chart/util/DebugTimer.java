/*
 * Logs messages with timestamps in the order they arrive. log returns the milliseconds since the
 * previous entry, getInfo lists each step with its time since the previous step, and
 * getTotalDuration measures from the first entry up to now. reset empties the list so that a new
 * measurement can start.
 */
package rs.zendenix.icmynet.view.chart.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Allows for detailed measurement of time passed between various logged events.
 */
public class DebugTimer implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<Entry> entries;

	public DebugTimer()
	{
		entries = new ArrayList<DebugTimer.Entry>();
	}

	public long log(String message)
	{
		return log(new Date(), message);
	}

	/**
	 * The first entry after construction or reset returns 0, since it has no entry before it; e.g.
	 * entries at 1000 ms and then 1250 ms return 0 and 250.
	 */
	public long log(Date timestamp, String message)
	{
		long diff = 0L;
		Entry e = new Entry(timestamp, message);

		if (!entries.isEmpty())
		{
			// A timestamp older than the last entry's gives a negative difference.
			diff = e.milis() - entries.get(entries.size() - 1).milis();
		}

		entries.add(e);

		return diff;
	}

	public long getTotalDuration()
	{
		if (entries.isEmpty())
			return 0L;

		// The end point is the current time, not the last logged entry.
		return new Date().getTime() - entries.get(0).timestamp.getTime();
	}

	public DebugTimer reset()
	{
		entries.clear();
		return this;
	}

	/**
	 * The first entry only sets the start time and its message is not printed. Entries at 1000
	 * "start", 1250 "load" and 1300 "draw" give "load: 250 ms" and "draw: 50 ms", joined by CRLF
	 * with none at the end.
	 */
	public String getInfo()
	{
		StringBuilder sb = new StringBuilder();
		long startTime = 0L;

		for (int i = 0; i < entries.size(); i++)
		{
			Entry e = entries.get(i);

			if (i > 0)
			{
				sb.append(e.message).append(": ").append(e.timestamp.getTime() - startTime).append(" ms");

				if (i < entries.size() - 1)
					sb.append("\r\n");
			}

			startTime = e.timestamp.getTime();
		}

		return sb.toString();
	}

	/**
	 * A non-static inner class, so each Entry holds a reference to its DebugTimer.
	 */
	private class Entry implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private Date timestamp;
		private String message;

		public Entry()
		{

		}

		Entry(Date timestamp, String message)
		{
			this.timestamp = timestamp;
			this.message = message;
		}

		long milis()
		{
			return timestamp.getTime();
		}
	}
}
