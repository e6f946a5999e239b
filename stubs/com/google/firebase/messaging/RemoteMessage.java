// Stand-in for Firebase Cloud Messaging's RemoteMessage, whose client no registry here serves.
// The caller that hands a message in builds it with the constructor; a null body means no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage
	{
	private String _from;
	private Map<String, String> _data;
	private Notification _notification;

	public RemoteMessage(String from, Map<String, String> data, String notificationBody)
		{
		_from = from;
		_data = data;
		// only a body is kept; Firebase's Notification also carries a title and more
		_notification = (notificationBody == null) ? null : new Notification(notificationBody);
		}

	public String getFrom()
		{
		return _from;
		}

	public Map<String, String> getData()
		{
		return _data;
		}

	public Notification getNotification()
		{
		return _notification;
		}

	public static class Notification
		{
		private String _body;

		Notification(String body)
			{
			_body = body;
			}

		public String getBody()
			{
			return _body;
			}
		}
	}
