/*
 * One chat message's text and the side it is drawn on.
 */
package chatapp.datingchat.models

data class SingleMessage(val message: String = "", val side: String = "")
