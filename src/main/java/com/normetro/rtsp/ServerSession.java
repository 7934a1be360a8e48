package com.normetro.rtsp;

import android.util.Log;

import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.SDPMessage.MediaDescription;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.BandwidthField;
import com.normetro.mimemessage.sdp.fields.ConnectionField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.OriginField;
import com.normetro.mimemessage.sdp.fields.SessionNameField;
import com.normetro.mimemessage.sdp.fields.TimeField;
import com.normetro.mimemessage.sdp.fields.VersionField;
import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.TransportHeaderList;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ServerSession extends Session
{

	public final static String			LOG_TAG			= decode("E\u001F9;Vd).>@\u007F\u0015%");

	/**
	 * The masked string constants used by this session.
	 */
	private final static String[]		STRINGS			= new String[] {
			decode("w\u000C.?Rq\u001Fk/Jb\u001F8mCs\u0008k=Ru\u0011.9\t6"), decode("f\u001B(&Vb\tk>Vx\u000Eqm"), decode("w\n;!Zu\u001B?$\\x"), decode("R?\u0018\u000Ea_8\u000E"), decode("D\u001B%*V"), decode("nW8(@e\u0013$#\u001E\u007F\u001Eq"), decode("p\u0017?=\t"), decode("x\u0015k>Ve\t\"\"]6\u001E.>Pd\u0013;9Zy\u0014k4Vb@k\tvE9\u0019\u0004qSZ\">\u0013w\u00148:Vd\u001F/m\\x\u0019.mG~\u001Fk=Ay\n.?G\u007F\u001F8mRd\u001Fk>Vb"), decode("U\u001B(%V;9$#Gd\u0015'"), decode("D.\u001B`zx\u001C$"),
			decode("D.\u001B"), decode("x\u0015f.Ru\u0012."), decode("u\u0015%9Ay\u0016qg"), decode("B\u0008*#@f\u001599"), decode("d\u001F:8Ve\u000Ek+R\u007F\u0016.)"), decode("Z\u0013=(\u0013e\u000E9(R{"), decode("c\u0014 #\\a\u0014k9Aw\u0019 w\u0013"), decode("b\u0008*.X_>v\u007F"), decode("\u007F\u0014?(Az\u001F*;Vr"), decode("Y*\u001F\u0004|X)"),
			decode("w\u000F/$\\8\n?$^s"), decode("B9\u001B"), decode("d\u001B%*V,\u0014;9\u000E&W"), decode("p\u0008* Ve\u00131(\t"), decode("E?\u001F\u0018c6\r\"9[y\u000F?mR6.9,]e\n$?G6\u0012.,Ws\u0008"), decode("w\u000F/$\\8\u001C&9C"), decode("c\u0008'p"), decode("`\u0013/(\\8\u001C&9C"), decode("d\u000E; Rf@"), decode("F;\u001E\u001Ev"),
			decode("B?\n\u001FwY-\u0005"), decode("f\u000E\" V,"), decode("w\u000F/$\\"), decode("E?\u001F\u0018c"), decode("-\t.<\u000E&A99Cb\u0013&(\u000E&"), decode("`\u0013/(\\8\u001C9,^s\t\"7V"), decode("x\u0015k\u0019Aw\u00148=\\d\u000Ek%Vw\u001E.?"), decode("w\u000F/$\\8\u0008?=^w\n"), decode("C>\u001B"), decode("u\u0015%9Ay\u0016q"),
			decode("b\u0008*.X_>v|"), decode("E?\u001F\u0018c6\u001C$?\u0013w\u0014k8]}\u0014$:]6\u000E9,P}@k"), decode("W,\u001B"), decode("e\u001E;"), decode("F6\n\u0014"), decode("`\u0013/(\\8\u0008?=^w\n"), decode("x\n?p\u00038J{}\u001E"), decode("`\u0013/(\\"), decode("&T{c\u00038J"), decode("c\u0014\".Re\u000E"),
			decode("e\u001F%)Zx\u001Dk9[sZ9(@f\u0015%>V6\u001C*$_s\u001E"), decode("e\u001F%)Zx\u001Dk+R\u007F\u0016.)\u0013y\u0014k.[w\u0014%(_6"), decode("c\u0014 #\\a\u0014k$]b\u001F9!Vw\u000C.)\u0013u\u0012*#]s\u0016"), decode("f\u001B(&VbZ-\"A6\u001B%mFx\u0011%\"DxZ\"#Gs\u0008'(R`\u001F/mP~\u001B%#VzZ"), decode(":Z;,P}\u001F?m@\u007F\u0000.m"), decode("x\u0015?mCz\u001B2$]qVk>Gw\u000E.m"), decode("e\u001F%)Zx\u001Dk+R\u007F\u0016.)\u001F6\u0014$mP~\u001B%#Vz"), decode("e\u001F8>Zy\u0014k(]r\u001F/a\u0013`\u0013/(\\6\n*.Xs\u000E8mAs\u0019.$Es\u001Eqm"), decode(":Z/?\\f\n.)\t6"), decode("`\u0013/(\\6\n*.Xs\u000Ek>Vg\u000F.#PsZ%8^t\u001F9m"),
			decode("6\u001F3=Vu\u000E.)\u0013"), decode("|\u0013?9VdZ)8Up\u001F9mU\u007F\u0016'(W:Z',Aq\u001F89\u0013g\u000F.8V6\u001E.=G~@k")								};

	/**
	 * The rt sp state.
	 */
	private RtspState					m_rtspState		= RtspState.IDLE;

	/**
	 * The video control id.
	 */
	private static String				m_videoId		= decode("b\u0008*.X_>v|");

	/**
	 * The audio control id.
	 */
	private static String				m_audioId		= decode("b\u0008*.X_>v\u007F");

	/**
	 * The server.
	 */
	private final static List<String>	SERVER			= new ArrayList<String>();

	/**
	 * The random source for session ids.
	 */
	private final static SecureRandom	SESSION_RANDOM	= new SecureRandom();

	static
	{
		SERVER.add(decode("D.\u0018\u001D\u001ED\u001F',J9Ke}"));
	}

	/**
	 * The m_disable audio.
	 */
	private boolean						m_disableAudio;

	/**
	 * The m_request uri.
	 */
	private String						m_requestURI	= null;

	/**
	 * The m_play url.
	 */
	private String						m_playUrl;

	public int							m_nTxPkts;

	public int							m_nTxBytes;

	/**
	 * The m_n rx pkts.
	 */
	public int							m_nRxPkts;

	/**
	 * The m_n rx pkt dropped.
	 */
	public int							m_nRxPktDropped;

	public int							m_nRxFrames;

	/**
	 * The m_expected video seq num.
	 */
	public int							m_expectedVideoSeqNum;

	/**
	 * The m_total rx pkts.
	 */
	public int							m_totalRxPkts;

	/**
	 * The m_total rx pkt dropped.
	 */
	public int							m_totalRxPktDropped;

	/**
	 * Whether the end of jitter buffering is logged.
	 */
	private boolean						doLog			= false;

	/**
	 * The m_jitter buffering duration ms.
	 */
	private long						m_JitterBufferDurationMs	= 500L;

	/**
	 * The delay queue.
	 */
	private LinkedList<DelayedBuffer>	delayQueue;

	/**
	 * The buffering.
	 */
	private boolean						m_buffering;

	/**
	 * The max delay queue depth.
	 */
	private int							maxDelayQueueDepth;

	/**
	 * The m_describe request.
	 */
	private com.normetro.rtsp.message.Request m_describeRequest;

	/**
	 * Unmasks a string constant stored in XOR-masked form.
	 * 
	 * @param masked
	 *            the masked string
	 * @return the interned plain string
	 */
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 77;
					break;
				default:
					mask = 51;
					break;
			}
			chars[index] = (char) (mask ^ chars[index]);
		}
		return new String(chars).intern();
	}

	/**
	 * Instantiates a new server session.
	 * 
	 * @param thread
	 *            the thread
	 * @param commandSocket
	 *            the command socket
	 * @param sendSocket
	 *            the send socket
	 * @param listener
	 *            the listener
	 * @param disableAudio
	 *            the disable audio
	 */
	public ServerSession(com.normetro.core.Thread thread,
			Socket commandSocket, Socket sendSocket,
			RTSPListener listener, boolean disableAudio)
	{
		super(thread, commandSocket, sendSocket, listener);
		m_disableAudio = disableAudio;

		m_expectedVideoSeqNum = 0;
		m_totalRxPktDropped = 0;
		m_totalRxPkts = 0;
		m_nRxPkts = 0;
		m_nRxPktDropped = 0;
		delayQueue = new LinkedList<DelayedBuffer>();
		maxDelayQueueDepth = 0;
		m_buffering = false;
	}

	/**
	 * Update rx stats.
	 * 
	 * @param channel
	 *            the channel
	 * @param buffer
	 *            the buffer
	 */
	private void UpdateRxStats(RTPChannel channel, ByteBuffer buffer)
	{
		int offset = 0;
		if ((channel == RTPChannel.INTERLEAVED)
				&& (buffer.get(buffer.position() + 1) == (byte) VIDEO_CHANNEL_ID))
		{
			offset = 6;
		} else if (channel != RTPChannel.VIDEO)
		{
			return;
		} else
		{
			offset = 2;
		}
		m_totalRxPkts++;
		m_nRxPkts++;

		if ((buffer.get(buffer.position() + offset - 1) & 0x80) == 0x80)
		{ // Check
			// M
			// bit
			m_nRxFrames++;
		}

		int seqNum = (buffer.get(offset + buffer.position()) & 0xff) << 8;
		seqNum += buffer.get(offset + buffer.position() + 1) & 0xff;
		if (m_expectedVideoSeqNum != seqNum)
		{
			if (m_expectedVideoSeqNum != 0)
			{
				Log.d(LOG_TAG, STRINGS[59] + seqNum
						+ STRINGS[60]
						+ m_expectedVideoSeqNum);

				int difference = seqNum - m_expectedVideoSeqNum;
				if (difference > 0)
				{
					m_totalRxPktDropped += difference;
					m_nRxPktDropped += difference;
				}
			}
			m_expectedVideoSeqNum = seqNum + 1;
		} else
		{
			m_expectedVideoSeqNum += 1;
		}

		{
			m_expectedVideoSeqNum = m_expectedVideoSeqNum & 0xffff;
		}
	}

	/**
	 * Generate session id.
	 * 
	 * @return the string
	 */
	private static synchronized String generateSessionId()
	{
		return Long.toString(System.currentTimeMillis())
				+ Double.toString(SESSION_RANDOM.nextDouble());
	}

	/**
	 * Release.
	 */
	private void release()
	{
		m_rtspState = RtspState.IDLE;
		super.endSession();
	}

	/**
	 * Gets the request uri.
	 * 
	 * @return the request uri
	 */
	public String GetRequestURI()
	{
		return m_requestURI;
	}

	/**
	 * Prints the stats.
	 * 
	 * @param pktCount
	 *            the pkt count
	 */
	public void PrintStats(long pktCount)
	{
		Log.d(LOG_TAG, STRINGS[1] + m_nTxPkts);
		if (m_nTxPkts > 0)
		{
			Log.d(LOG_TAG, STRINGS[0] + (m_nTxBytes / m_nTxPkts));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.normetro.rtsp.Session#endSession()
	 */
	@Override
	public void endSession()
	{
		Log.d(LOG_TAG, STRINGS[57] + m_totalRxPkts +
				STRINGS[58] + m_totalRxPktDropped);

		m_rtspState = RtspState.IDLE;
		super.endSession();

	}

	/**
	 * Handle message.
	 * 
	 * @param message
	 *            the message
	 * @param address
	 *            the address
	 */
	public void handleMessage(Message message,
			InetSocketAddress address)
	{
		int status = 200;
		boolean sendResponse = true;
		boolean started = false;
		boolean shouldReleaseSession = false;
		Response response = null;

		if (message instanceof Request)
		{
			Request request = (Request) message;

			try
			{
				response = m_messageFactory.createResponse(status, request);

				response.addHeader(m_headerFactory.createServerHeader(SERVER));

				String method = request.getMethod();
				if (method.equals(STRINGS[19]))
				{
					if (m_requestURI == null)
					{
						m_requestURI = request.getRequestURI().toString();
					}
					response.addHeader(m_headerFactory
							.createPublicHeader(STRINGS[3]));
					response.addHeader(m_headerFactory
							.createPublicHeader(STRINGS[33]));
					response.addHeader(m_headerFactory
							.createPublicHeader(STRINGS[44]));
					response.addHeader(m_headerFactory
							.createPublicHeader(STRINGS[29]));
					response.addHeader(m_headerFactory
							.createPublicHeader(STRINGS[30]));
					m_listener.rtspSessionCommandReceived(this, request);
				} else if (method.equals(STRINGS[3]))
				{
					if (m_requestURI == null)
					{
						m_requestURI = request.getRequestURI().toString();
					}

					if (m_properties == null)
					{
						m_listener.rtspSessionDescriptionNeeded(this);
					}

					if (m_properties == null)
					{
						Log.d(LOG_TAG, STRINGS[7]);
						m_describeRequest = request;
						// answered later from setProperties()
						sendResponse = false;
						return;
					}

					else
					{
						SDPMessage sdpMessage = new SDPMessage();

						VersionField version = new VersionField();
						sdpMessage.addGenericField(version);
						OriginField origin = new OriginField();
						long sessionId = System.currentTimeMillis();
						origin.setSessionId(sessionId);
						origin.setSessionVersion(sessionId);
						origin.setAddress((((InetSocketAddress) m_recvSocket
								.getLocalAddress()).getAddress())
								.getHostAddress());
						sdpMessage.addGenericField(origin);
						SessionNameField sdpSessionNameField = new SessionNameField();
						sdpSessionNameField.setSessionName(STRINGS[15]);
						sdpMessage.addGenericField(sdpSessionNameField);
						ConnectionField connection = new ConnectionField();
						connection.setAddress(STRINGS[48]);
						sdpMessage.addGenericField(connection);
						sdpMessage.addGenericField(new TimeField());
						AttributeField attributeField = new AttributeField();
						attributeField.setAttributeField(STRINGS[12]);
						sdpMessage.addGenericField(attributeField);

						attributeField = new AttributeField();
						attributeField.setAttributeField(STRINGS[22]);
						sdpMessage.addGenericField(attributeField);
						attributeField = new AttributeField();
						attributeField.setAttributeField(STRINGS[5] + sessionId);
						sdpMessage.addGenericField(attributeField);

						String adaptedSDP = (String) m_properties
								.get(STRINGS[45]);
						if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
						{
							String newAdaptedVideoSDP = adaptedSDP.trim();
							int approximatePayloadTypeSpaceIndexVideo = newAdaptedVideoSDP
									.indexOf(' ');
							MediaDescription videoMedia = new MediaDescription();
							MediaDescriptionField videoMediaDescriptionField = new MediaDescriptionField();
							videoMediaDescriptionField.setMedia(STRINGS[47]);
							videoMediaDescriptionField.setPort(0);
							videoMediaDescriptionField
									.addFormat(newAdaptedVideoSDP.substring(0,
											approximatePayloadTypeSpaceIndexVideo));
							videoMedia.addField(videoMediaDescriptionField);
							BandwidthField videoBandwidth = new BandwidthField();
							videoBandwidth.setBandwidth(1536);
							videoMedia.addField(videoBandwidth);

							AttributeField attrPayloadType = new AttributeField();
							attrPayloadType.setAttributeField(STRINGS[28] + newAdaptedVideoSDP);
							videoMedia.addField(attrPayloadType);

							AttributeField attrControl = new AttributeField();
							attrControl.setAttributeField(STRINGS[39] + m_videoId);
							videoMedia.addField(attrControl);

							adaptedSDP = (String) m_properties
									.get(STRINGS[27]);
							if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
							{
								attrControl = new AttributeField();
								attrControl.setAttributeField(STRINGS[6] + adaptedSDP);
								videoMedia.addField(attrControl);
							}

							adaptedSDP = (String) m_properties
									.get(STRINGS[35]);
							if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
							{
								attrControl = new AttributeField();
								attrControl.setAttributeField(STRINGS[23] + adaptedSDP);
								videoMedia.addField(attrControl);
							}

							sdpMessage.addMediaDescription(videoMedia);
						}

						adaptedSDP = (String) m_properties
								.get(STRINGS[37]);
						if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
						{
							String newAdaptedAudioSDP = adaptedSDP
									.trim();
							int approximatePayloadTypeSpaceIndexAudio = newAdaptedAudioSDP
									.indexOf(' ');
							MediaDescription audioMedia = new MediaDescription();
							MediaDescriptionField audioMediaDescriptionField = new MediaDescriptionField();
							audioMediaDescriptionField.setMedia(STRINGS[32]);
							audioMediaDescriptionField.setPort(0);
							audioMediaDescriptionField
									.addFormat(newAdaptedAudioSDP
											.substring(0,
													approximatePayloadTypeSpaceIndexAudio));
							audioMedia.addField(audioMediaDescriptionField);
							BandwidthField audioBandwidth = new BandwidthField();
							audioBandwidth.setBandwidth(16);
							audioMedia.addField(audioBandwidth);

							AttributeField attr = new AttributeField();
							attr.setAttributeField(STRINGS[28] + newAdaptedAudioSDP);
							audioMedia.addField(attr);
							AttributeField attrControl = new AttributeField();
							attrControl.setAttributeField(STRINGS[39] + m_audioId);
							audioMedia.addField(attrControl);

							adaptedSDP = (String) m_properties
									.get(STRINGS[25]);
							if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
							{
								attrControl = new AttributeField();
								attrControl.setAttributeField(STRINGS[6] + adaptedSDP);
								audioMedia.addField(attrControl);
							}

							adaptedSDP = (String) m_properties
									.get(STRINGS[20]);
							if ((adaptedSDP != null) && (adaptedSDP.length() > 0))
							{
								attrControl = new AttributeField();
								attrControl.setAttributeField(STRINGS[31] + adaptedSDP);
								audioMedia.addField(attrControl);
							}

							sdpMessage.addMediaDescription(audioMedia);
						}

						response.setContent(
								sdpMessage,
								m_headerFactory.createContentTypeHeader(
										STRINGS[2], STRINGS[43]));
					}
				} else if (method.equals(STRINGS[33]))
				{
					if (m_sessionId == null)
					{
						m_sessionId = generateSessionId();
					}
					String requestURI = request.getRequestLine().getURI()
							.toString();
					if (!requestURI.contains(STRINGS[40]))
					{
						m_playUrl = requestURI.replace(STRINGS[17], STRINGS[40]);
					} else
					{
						m_playUrl = requestURI;
					}
					response.addHeader(m_headerFactory.createSessionHeader(
							m_sessionId, m_sessionTimeout));

					TransportHeader transportHeader = (TransportHeader) ((TransportHeaderList) request
							.getHeader(STRINGS[13])).getFirst();
					if (null == transportHeader)
					{
						Log.d(LOG_TAG, STRINGS[24]);
						throw new IOException(STRINGS[36]);
					}

					if ((transportHeader.getLowerTransport() == null)
							|| transportHeader.getLowerTransport().equals(
									STRINGS[38]))
					{

						int clientRTPPort = transportHeader
								.getClientPortLow();
						int serverRTPPort;
						if (requestURI.endsWith(m_audioId))
						{
							m_audioSocketPair = createUDPSocketPair(new InetSocketAddress(
									address.getAddress()
											.getHostAddress(),
									clientRTPPort));
							serverRTPPort = m_audioSocketPair[0]
									.getLocalAddress().getPort();
							m_rtspState = RtspState.SETUP_AUDIO_COMPLETE;
						} else if (requestURI.endsWith(m_videoId))
						{
							m_videoSocketPair = createUDPSocketPair(new InetSocketAddress(
									address.getAddress()
											.getHostAddress(),
									clientRTPPort));
							serverRTPPort = m_videoSocketPair[0]
									.getLocalAddress().getPort();
							m_rtspState = RtspState.SETUP_VIDEO_COMPLETE;
						} else
						{
							Log.d(LOG_TAG, STRINGS[41] + requestURI);
							throw new IOException(STRINGS[16] + requestURI);
						}
						response.addHeader(m_headerFactory.createTransportHeader(
								STRINGS[10], STRINGS[42], STRINGS[38], STRINGS[49], clientRTPPort,
								clientRTPPort + 1, serverRTPPort,
								serverRTPPort + 1));
					} else if (transportHeader.getLowerTransport().equals(
							STRINGS[21]))
					{
						int channel = 0;
						if (requestURI.endsWith(m_audioId))
						{
							channel = AUDIO_CHANNEL_ID;
							m_rtspState = RtspState.SETUP_AUDIO_COMPLETE;
						} else if (requestURI.endsWith(m_videoId))
						{
							channel = VIDEO_CHANNEL_ID;
							m_rtspState = RtspState.SETUP_VIDEO_COMPLETE;
						} else
						{
							Log.d(LOG_TAG, STRINGS[41] + requestURI);
							throw new IOException(STRINGS[16]
									+ requestURI);
						}

						TransportHeader newTransportHeader = m_headerFactory
								.createTransportHeader(STRINGS[10], STRINGS[42],
										STRINGS[21], STRINGS[49], -1, -1, -1, -1);
						String interleavedChannels = channel + "-"
								+ (channel + 1);
						newTransportHeader.setParameter(STRINGS[18],
								interleavedChannels);
						response.addHeader(newTransportHeader);
						m_interleaved = true;
					}

					if (m_interleaved)
					{
						m_audioHeaderBuffer = ByteBuffer.allocate(4);
						m_audioHeaderBuffer.put(0, (byte) '$');
						m_videoHeaderBuffer = ByteBuffer.allocate(4);
						m_videoHeaderBuffer.put(0, (byte) '$');
					}
				} else if (method.equals(STRINGS[44]))
				{
					response.addHeader(m_headerFactory.createSessionHeader(
							m_sessionId, m_sessionTimeout));
					response.addHeader(STRINGS[9],
							STRINGS[26] + m_playUrl
									+ STRINGS[34]);
					response.addHeader(STRINGS[4],
							STRINGS[46]);
					response.addHeader(STRINGS[8],
							STRINGS[11]);
					//
					// clear the delayQueue -- we'll build it up again once
					// enough packets arrive to fill the jitter buffer
					delayQueue.clear();
					maxDelayQueueDepth = 0;
					m_buffering = true;
					m_rtspState = RtspState.PLAYING;
					started = true;
				} else if (method.equals(STRINGS[29]))
				{
					response.addHeader(m_headerFactory.createSessionHeader(
							m_sessionId, m_sessionTimeout));
					m_rtspState = RtspState.PAUSED;
					m_listener.rtspSessionCommandReceived(this, request);
					m_expectedVideoSeqNum = 0;
				} else if (method.equals(STRINGS[30]))
				{
					// answered, then the session is released
					shouldReleaseSession = true;
					m_rtspState = RtspState.IDLE;
					delayQueue.clear();
				}

			} catch (Exception exc)
			{
				exc.printStackTrace();
				response = null;
				Log.d(LOG_TAG, STRINGS[14], exc);

			}

			finally
			{
				if (sendResponse)
				{
					try
					{
						if (null == response)
						{
							response = m_messageFactory.createResponse(500,
									request);
							shouldReleaseSession = true;
						}
						try
						{
							send(response);
							if (started)
							{
								m_listener.rtspSessionStarted(this);
							}

						} catch (Exception exc)
						{
							throw exc;
						}
					} catch (Exception exc)
					{
						exc.printStackTrace();
						Log.d(LOG_TAG, STRINGS[50], exc);
						shouldReleaseSession = true;

					}
					if (shouldReleaseSession)
					{
						try
						{
							release();
						} catch (Exception exc)
						{
							throw exc;
						}
					}
				}
			}
		}
	}

	/**
	 * Reset stats.
	 */
	public void resetStats()
	{
		m_nTxPkts = 0;
		m_nTxBytes = 0;
		m_nRxFrames = 0;
		m_nRxPktDropped = 0;
		m_nRxPkts = 0;
	}

	/**
	 * Sets the properties.
	 * 
	 * @param properties
	 *            the new properties
	 */
	@Override
	public void setProperties(Properties properties)
	{
		super.setProperties(properties);
		if (m_describeRequest != null)
		{
			handleMessage(m_describeRequest, null);
			m_describeRequest = null;
		}
	}

	/**
	 * Source data.
	 * 
	 * @param channel
	 *            the channel
	 * @param protChannel
	 *            the prot channel
	 * @param buffer
	 *            the buffer
	 */
	public void sourceData(RTPChannel channel,
			ProtocolChannel protChannel, ByteBuffer buffer)
	{
		if (m_rtspState == RtspState.PLAYING)
		{
			if (m_buffering || (delayQueue.size() > 0))
			{
				long delayMs = m_buffering ? m_JitterBufferDurationMs : 0L; // Is
				// there
				// still
				// a
				// jitter
				// buffering
				// window?
				delayQueue.add(new DelayedBuffer(channel, protChannel, buffer,
						delayMs));
				if (delayQueue.size() > maxDelayQueueDepth)
				{
					maxDelayQueueDepth = delayQueue.size();
				}

				// release any delied buffers that have reached their expiry
				// time
				DelayedBuffer nextOut = delayQueue.peek();
				long now = System.currentTimeMillis();
				while (nextOut != null)
				{
					// do we have a buffer to send and has it reached it's
					// expiry time?
					// Note, the delayInterval could be 0 even when the
					// jitterBuffer window is open
					if (nextOut.isDelayExpir(now))
					{
						if (m_buffering)
						{
							if (doLog)
							{
								Log.d(LOG_TAG, STRINGS[61]
										+ maxDelayQueueDepth);
							}
							m_buffering = false;
						}
						// We can now send out the buffer
						nextOut = delayQueue.poll();
						sourceDataInternal(nextOut.getChannel(),
								nextOut.getProtocol(), nextOut.getBuffer());
						nextOut = delayQueue.peek();
					} else
					{
						break;
					}
				}
			} else
			{
				sourceDataInternal(channel, protChannel, buffer);
			}
		} else
		{
			sourceDataInternal(channel, protChannel, buffer);
		}
	}

	/**
	 * Source data internal.
	 * 
	 * @param channel
	 *            the channel
	 * @param protChannel
	 *            the prot channel
	 * @param recvBuffer
	 *            the recv buffer
	 */
	public void sourceDataInternal(RTPChannel channel,
			ProtocolChannel protChannel, ByteBuffer recvBuffer)
	{
		try
		{
			if (m_rtspState == RtspState.PLAYING)
			{
				UpdateRxStats(channel, recvBuffer);
				int sent = recvBuffer.limit() - recvBuffer.position();

				if (m_interleaved)
				{
					if (channel == RTPChannel.AUDIO)
					{
						if (!m_disableAudio)
						{
							m_audioHeaderBuffer.put(2, (byte) (recvBuffer
									.limit() >> 8));
							m_audioHeaderBuffer.put(3, (byte) (recvBuffer
									.limit() & 0xff));
							if (protChannel != null
									&& protChannel == ProtocolChannel.RTP)
							{
								m_audioHeaderBuffer.put(1, (byte) AUDIO_CHANNEL_ID);
							} else
							{
								m_audioHeaderBuffer
										.put(1, (byte) (AUDIO_CHANNEL_ID + 1));
							}
							m_sendSocket.send(m_audioHeaderBuffer);
							m_sendSocket.send(recvBuffer);
						} else
						{
							recvBuffer.clear();
						}
					} else if (channel == RTPChannel.VIDEO)
					{
						m_videoHeaderBuffer.put(2, (byte) (recvBuffer
								.limit() >> 8));
						m_videoHeaderBuffer.put(3, (byte) (recvBuffer
								.limit() & 0xff));

						if (protChannel != null
								&& protChannel == ProtocolChannel.RTP)
						{
							m_videoHeaderBuffer.put(1, (byte) VIDEO_CHANNEL_ID);
						} else
						{
							m_videoHeaderBuffer
									.put(1, (byte) (VIDEO_CHANNEL_ID + 1));
						}
						m_sendSocket.send(m_videoHeaderBuffer);
						m_sendSocket.send(recvBuffer);
					} else
					{
						m_sendSocket.send(recvBuffer);
					}
				} else
				{
					if (channel == RTPChannel.AUDIO)
					{
						if (!m_disableAudio)
						{
							if (protChannel != null
									&& protChannel == ProtocolChannel.RTP)
							{
								m_audioSocketPair[0].send(recvBuffer);
							} else
							{
								m_audioSocketPair[1].send(recvBuffer);
							}
						} else
						{
							recvBuffer.clear();
						}
					} else if (channel == RTPChannel.VIDEO)
					{
						if (protChannel != null
								&& protChannel == ProtocolChannel.RTP)
						{
							m_videoSocketPair[0].send(recvBuffer);
						} else
						{
							m_videoSocketPair[1].send(recvBuffer);
						}
					} else
					{
						// interleaved input: skip the 4-byte '$' framing header
						ByteBuffer sliced = recvBuffer.slice();
						byte interleavedChannel = sliced.get(1);
						sliced.position(4);
						if (interleavedChannel == (byte) VIDEO_CHANNEL_ID)
						{
							m_videoSocketPair[0].send(sliced);
						} else if (interleavedChannel == (byte) AUDIO_CHANNEL_ID)
						{
							if (!m_disableAudio)
							{
								m_audioSocketPair[0].send(sliced);
							} else
							{
								sliced.clear();
							}
						} else if (interleavedChannel == (byte) (VIDEO_CHANNEL_ID + 1))
						{
							m_videoSocketPair[1].send(sliced);
						} else if (interleavedChannel == (byte) (AUDIO_CHANNEL_ID + 1))
						{
							if (!m_disableAudio)
							{
								m_audioSocketPair[1].send(sliced);
							} else
							{
								sliced.clear();
							}
						} else
						{
							Log.d(LOG_TAG, STRINGS[53]
									+ (interleavedChannel));
							throw new IOException(STRINGS[52]);
						}
					}
				}
				m_nTxPkts++;
				m_nTxBytes += sent;
			} else
			{
				if (m_totalRxPkts == 0)
				{
					Log.d(LOG_TAG, STRINGS[55] + m_rtspState +
							STRINGS[54] + recvBuffer.limit());
				}
			}
		} catch (Exception e)
		{
			if (channel == null)
			{
				Log.d(LOG_TAG, STRINGS[56]);
			} else
			{
				Log.d(LOG_TAG, STRINGS[51] + channel);
			}

		}
	}

	/**
	 * A buffer held back in the jitter queue until its delay has expired.
	 */
	class DelayedBuffer
	{
		private final RTPChannel		m_channel;

		private final ProtocolChannel	m_protocol;

		private final ByteBuffer		m_buffer;

		private final long				m_expiryTimeMs;

		DelayedBuffer(RTPChannel channel, ProtocolChannel protocol,
				ByteBuffer buffer, long delayMs)
		{
			m_channel = channel;
			m_protocol = protocol;
			m_buffer = buffer;
			m_expiryTimeMs = System.currentTimeMillis() + delayMs;
		}

		boolean isDelayExpir(long now)
		{
			return now >= m_expiryTimeMs;
		}

		RTPChannel getChannel()
		{
			return m_channel;
		}

		ProtocolChannel getProtocol()
		{
			return m_protocol;
		}

		ByteBuffer getBuffer()
		{
			return m_buffer;
		}
	}

	/**
	 * The Enum RtspState.
	 */
	enum RtspState
	{

		/** The idle. */
		IDLE,
		/** The setup audio complete. */
		SETUP_AUDIO_COMPLETE,
		/** The setup video complete. */
		SETUP_VIDEO_COMPLETE,
		/** The playing. */
		PLAYING,
		/** The paused. */
		PAUSED
	}
}
