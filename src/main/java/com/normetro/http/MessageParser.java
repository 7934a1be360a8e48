package com.normetro.http;

import android.util.Log;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.impl.RequestLine;
import com.normetro.http.header.impl.StatusLine;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.parser.HeaderParser;
import com.normetro.http.parser.ParserFactory;
import com.normetro.http.parser.RequestLineParser;
import com.normetro.http.parser.StatusLineParser;
import com.normetro.rtsp.header.impl.RTSPHeader;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class MessageParser
{
	public static boolean z;
	private static final String LOG_TAG         = decode("DB\u0000*qnB#8bzB\u0001");
	private static final String[] STRINGS;
	static { String[] strings = new String[7];
	strings[0] = decode("\u0004-");
	strings[1] = decode(")E\u0006-0}O\u0016ydl_\u0007yugC\u0000yq}\u0007");
	strings[2] = decode("dB\u0000*qnBS;\u007Fm^S<~mTS8d)");
	strings[3] = decode("[s \t?");
	strings[4] = decode("aB\u0012=u{\u0007\u001F0~l\u0007\u00002yyW\u0016=*)");
	strings[5] = decode("As'\t?");
	strings[6] = decode("\u0004-~S"); STRINGS = strings; }
	
	private int m_bufferPointer =  0;
	
	public MessageParser()
	{
	}
	
	// XORs each character with a five-step rolling key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 9;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}
	
	private String getMessageBody(StringBuilder buffer, int offset, int contentLength) throws ParseException
	{
		String out = null;
		if (contentLength == 0)
		{
		} else {
			int end = offset + contentLength;
			if (end > buffer.length())
			{
				throw new ParseException(
						new StringBuilder().append(STRINGS[2]).append(end).append(STRINGS[1]).append(buffer.length())
						.toString(), 0);
			}
			out = buffer.substring(offset, end);
		}
	
		return out;
	}
	
	private Message parseHeaders(LinkedList<String> messageLines) throws ParseException
	{
		boolean flag = z;
		Message message = null;
		String firstLine = messageLines.get(0);
		if ( !(firstLine.startsWith(STRINGS[5])) && !(firstLine.startsWith(STRINGS[3])) )
		{
			message = new Request();
			RequestLine requestLine = new RequestLineParser(firstLine).parse();
			((Request)message).setRequestLine(requestLine);
		}
		if ( (message == null) || (flag) )
		{
			message = new Response();
			StatusLine statusLine = new StatusLineParser(firstLine).parse();
			((Response)message).setStatusLine(statusLine);
		}
		
		for (int c = 1; c < messageLines.size(); ++c)
		{
			String messageLine = messageLines.get(c);
			if ( (messageLine != null) && ( !(messageLine.trim().equals("")) || (flag) ) )
			{
				HeaderParser headerParser = null;
				try {
					headerParser = ParserFactory.createParser(messageLine);
				} catch (ParseException e) {
					Log.d(LOG_TAG, new StringBuilder().append(STRINGS[4]).append(e.getMessage()).toString());
					if (!(flag))
						continue;
				}
				
				message.addHeader(headerParser.parse());
			}
			if (flag)
				break;
		}
		
		return message;
	}
	
	private LinkedList<String> prepareMessage(String messageData) throws ParseException
	{
		boolean flag = z;
		StringBuilder dataBuilder = new StringBuilder(messageData);
		while (true) {
			if ((dataBuilder.charAt(0) != '\r') && 
					(dataBuilder.charAt(0) != '\n') 
					&& 
					(dataBuilder.charAt(0) != ' ') && 
					(dataBuilder.charAt(0) != '\t'))
				break;
			dataBuilder.deleteCharAt(0);
			if (flag)
				break;
		}
		LinkedList<String> messageLines = new LinkedList<String>();
	
		for (int c = 0; c < dataBuilder.length();) {
			int end = dataBuilder.indexOf(STRINGS[0], c);
		
			if (end == -1)
				end = dataBuilder.length();
			
			String messageLine =  dataBuilder.substring(c, end + 2);
			c = end + 2;
			
			if (messageLine.length() == 0)
				break;

			if (messageLine.equals(STRINGS[0]) && !(flag)) {
				break;
			}
		
			// A line starting with whitespace continues the previous header line
			if ((messageLine.charAt(0) == ' ') || 
					(messageLine.charAt(0) == '\t'))
			{
				while (true) {
					if ((messageLine.charAt(0) != ' ') && 
							(messageLine.charAt(0) != '\t'))
						break;
					messageLine =  messageLine.substring(1, messageLine.length());
					if (flag)
						break;
				}
				if (messageLines.size() != 0)
				{
					String prevLine = messageLines.remove(messageLines.size() - 1);
					messageLine =  new StringBuilder().append(prevLine.substring(0, prevLine.length() - 2)).append(" ")
					.append(messageLine)
					.toString();
				}
			}
			messageLines.add(messageLine);
			if (flag)
				break;
		}
		
		return messageLines;
	}

	public int getCharsConsumed()
	{
		return m_bufferPointer;
	}

	public Message parse(String messageData) throws ParseException
	{
		boolean flag = z;
		List<Message> messageList = parseStream(messageData, false);
		Message message = messageList == null ? null : messageList.get(0);
		if (RTSPHeader.z)
			z = !flag;
	
		return message;
	}

	public List<Message> parseStream(String messageData, boolean isHeaders)
	throws ParseException
	{
		boolean flag = z;
		m_bufferPointer = 0;
		StringBuilder dataBuilder = new StringBuilder(messageData);
		List<Message> messages = new LinkedList<Message>();
		int offset = 0;
		while (dataBuilder.length() != 0) {
			// skip whitespace preceding the next message
			while (dataBuilder.length() != 0) {
				char c = dataBuilder.charAt(0);
				if ((c != '\r') && (c != '\n')
						&& (c != ' ') && (c != '\t')) {
					break;
				}
				++offset;
				dataBuilder.deleteCharAt(0);
				if (!(flag)) continue;
				RTSPHeader.z = 
						(!(RTSPHeader.z));
				break;
			}

			if ((dataBuilder.length() == 0) && (!(flag)))
				break;
			int separator = dataBuilder.indexOf(STRINGS[6]);
			if ((separator == -1) && (!(flag)))
				break;
			Message message = parseHeaders(
					prepareMessage(dataBuilder.substring(0, separator + 2)));
			if (!(isHeaders)) {
				ContentLengthHeader contentLengthHeader = message.getContentLength();

				if ((contentLengthHeader != null) && (contentLengthHeader.getContentLength() != 0))
				{
					// a later message whose body has not all arrived ends the stream here
					if ((messages.size() != 0)
							&& (separator + 4 + contentLengthHeader.getContentLength() > dataBuilder.length()))
						break;
					String body = getMessageBody(dataBuilder, separator + 4, 
							message.getContentLength().getContentLength());
					message.setMessageContent(body);
					separator += body.length();
				}
			}

			m_bufferPointer += offset + 4 + separator;
			offset = 0;
			messages.add(message);

			dataBuilder = new StringBuilder(
					dataBuilder.subSequence(separator += 4, dataBuilder.length()));
			if (!(flag)) continue;
			break;
		}

		return messages.size() == 0 ? null : messages;
	}
}
