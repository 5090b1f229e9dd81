/*
 * Shows chat messages in a RecyclerView. Every row comes from one layout that holds both a left
 * and a right text view. Binding picks the side from each message and hides the other view.
 */
package chatapp.datingchat.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import chatapp.datingchat.R
import chatapp.datingchat.models.SingleMessage

class MessagingAdapter(var messages: List<SingleMessage> = emptyList()) : RecyclerView.Adapter<MessagingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageLeft: TextView  = view.findViewById(R.id.messageLeft)
        val messageRight: TextView = view.findViewById(R.id.messageRight)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.single_message, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val singleMessage = messages[position]
        // Only the exact string "right" goes right; any other side, including the empty default,
        // is drawn on the left. Both visibilities are set on every bind because recycled rows keep
        // their last state.
        if (singleMessage.side == "right") {
            holder.messageRight.text = singleMessage.message
            holder.messageRight.visibility = View.VISIBLE
            holder.messageLeft.visibility = View.GONE
        } else {
            holder.messageLeft.text = singleMessage.message
            holder.messageLeft.visibility = View.VISIBLE
            holder.messageRight.visibility = View.GONE
        }
    }
}
