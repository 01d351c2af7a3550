// Stand-in for Firebase Cloud Messaging's RemoteMessage, a delivered message. The app reads none
// of its data: the message only tells it to load its messages from the push server.
package com.google.firebase.messaging;

public class RemoteMessage {
}
